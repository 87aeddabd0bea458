package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.listeners.IRepositoryGroupEventListener;
import com.ibm.cic.common.core.repository.listeners.RepositoryGroupEventAdd;
import com.ibm.cic.common.core.repository.listeners.RepositoryGroupEventRemove;
import com.ibm.cic.common.ui.internal.Messages;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.commands.common.EventManager;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbenchWindow;
import org.osgi.framework.Version;

/**
 * Logical model of available products. The model says nothing about installed products but rather products that are available based on available repositories. The model is built
 * when the first listener is added, and listeners are notified with "modelChanged" whenever repositories are added or removed.
 * 
 */
public class ProductModel extends EventManager implements IRepositoryGroupEventListener {
	/**
	 * Available products built from repository content. Repository and product maps are swapped
	 * for new instances rather than cleared.
	 */
	private IWorkbenchWindow workbenchWindow;
	private IRepositoryGroup repositoryGroup;
	private ProductRepositories productRepositories = new ProductRepositories();
	private Products products = new Products();

	public ProductModel(IWorkbenchWindow workbenchWindow, IRepositoryGroup repositoryGroup) {
		this.workbenchWindow = workbenchWindow;
		this.repositoryGroup = repositoryGroup;
	}

	/**
	 * Refreshes the model state. All repositories will be flushed away and, if
	 * there are listeners, new repository content retrieved and applied.
	 */
	public void refresh() {
		productRepositories = new ProductRepositories();
		products = new Products();
		// Without listeners, the rebuild waits until the first listener is added.
		if (getListeners().length > 0) {
			asyncRun(buildFromAllRepositories);
		}
	}

	/**
	 * Adds the given listener to the model. Adding the first listener starts
	 * building the model.
	 * 
	 * @param listener
	 *            The listener to add
	 */
	public void addProductModelChangeListener(IProductModelChangeListener listener) {
		// The first non-null listener registers with the repository group and starts the
		// background build; null listeners are ignored entirely.
		boolean isFirstListener = getListeners().length == 0;
		if (isFirstListener && listener != null) {
			repositoryGroup.registerListener(this);
			asyncRun(buildFromAllRepositories);
		}
		if (listener != null) {
			addListenerObject(listener);
		}
	}

	/**
	 * Removes the given listener from the model.
	 * 
	 * @param listener
	 */
	public void removeProductModelChangeListener(IProductModelChangeListener listener) {
		removeListenerObject(listener);
		// When the last listener leaves, repository events stop and the repositories are dropped
		// so the next listener starts a fresh build.
		if (super.getListeners().length == 0) {
			repositoryGroup.unregisterListener(this);
			productRepositories = new ProductRepositories();
		}
	}

	/**
	 * Fires "model changed" notifications to all listeners.
	 */
	private void fireProductModelChanged() {
		Object[] listeners = getListeners();
		for (int ix = 0; ix < listeners.length; ix++) {
			IProductModelChangeListener listener = (IProductModelChangeListener)listeners[ix];
			listener.productModelChanged();
		}
	}

	/**
	 * Adds the new repository to the model in the background.
	 * 
	 * @see com.ibm.cic.common.core.repository.listeners.IRepositoryGroupEventListener#repositoryGroupEventAddOccurred(com.ibm.cic.common.core.repository.listeners.RepositoryGroupEventAdd)
	 */
	public void repositoryGroupEventAddOccurred(final RepositoryGroupEventAdd event) {
		asyncRun(new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				// Five units: four for reading the repository, one for recomputing products and
				// notifying listeners.
				monitor.beginTask(Messages.ProductModel_RetrievingPackages, 5);
				try {
					addRepository(event.getRepository(), new SubProgressMonitor(monitor, 4));
					updateCompositeProducts();
					fireProductModelChanged();
					monitor.worked(1);
				} finally {
					monitor.done();
				}
			}
		});
	}

	/*
	 * Removes the repository from the model.
	 * 
	 * @see com.ibm.cic.common.core.repository.listeners.IRepositoryGroupEventListener#repositoryGroupEventRemoveOccurred(com.ibm.cic.common.core.repository.listeners.RepositoryGroupEventRemove)
	 */
	public void repositoryGroupEventRemoveOccurred(RepositoryGroupEventRemove event) {
		// Runs on the calling thread, unlike adds, which are queued for the UI thread.
		productRepositories.remove(event.getRepository());
		updateCompositeProducts();
		fireProductModelChanged();
	}

	/**
	 * Inflates product repository with corresponding repository metadata.
	 * @param repository
	 *            The repository to inflate.
	 * @param monitor
	 *            The progress monitor to use.
	 * @return The product repository for the given repository.
	 */
	private ProductRepository addRepository(IRepository repository, IProgressMonitor monitor) {
		ProductRepository prodRepo = null;
		monitor.beginTask(null, 100);
		monitor.subTask(com.ibm.cic.common.core.internal.Messages.bind(Messages.ProductModel_ReadingRepository, repository.getLocationStr()));
		try {
			// Reuses an existing ProductRepository for the same repository, so the same repository
			// is inflated again, not duplicated.
			prodRepo = productRepositories.obtain(repository);
			prodRepo.inflate(new SubProgressMonitor(monitor, 100));
		} finally {
			monitor.done();
		}
		return prodRepo;
	}

	/**
	 * Recomputes products and their members from repositories.
	 */
	private synchronized void updateCompositeProducts() {
		// Products are always rebuilt from scratch from every repository so that removed
		// repositories leave nothing behind; markLatest runs after all versions from all
		// repositories are merged.
		products = new Products();
		ProductRepository[] prodRepos = productRepositories.toArray();
		for (int ix = 0; ix < prodRepos.length; ix++) {
			ProductRepository prodRepo = prodRepos[ix];
			ProductFragment[] prodFrags = prodRepo.getProductFragments();
			for (int jx = 0; jx < prodFrags.length; jx++) {
				ProductFragment fragment = prodFrags[jx];
				Product prod = products.obtain(fragment);
				ProductVersion[] prodVers = fragment.getProductVersions();
				for (int kx = 0; kx < prodVers.length; kx++) {
					ProductVersion prodVer = prodVers[kx];
					prod.addVersion(prodVer.getOffering());
					ProductFix[] prodFixes = prodVer.getProductFixes();
					for (int lx = 0; lx < prodFixes.length; lx++) {
						ProductFix prodFix = prodFixes[lx];
						prod.addFix(prodFix.getFix());
					}
				}
			}
		}
		Product[] prods = getProducts();
		for (int ix = 0; ix < prods.length; ix++) {
			prods[ix].markLatest();
		}
	}

	/**
	 * Dispatches the given runnable to be run at some future time via the UI thread.
	 * 
	 * @param runnable
	 */
	private void asyncRun(final IRunnableWithProgress runnable) {
		// Posts to the display queue and returns at once; the window then runs the task forked and
		// not cancelable, and failures are only printed.
		workbenchWindow.getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					workbenchWindow.run(true, false, runnable);
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private final IRunnableWithProgress buildFromAllRepositories = new IRunnableWithProgress() {
		public void run(IProgressMonitor monitor) {
			// Reads the group passed to the constructor, the one that is listened to.
			IRepositoryGroup group = repositoryGroup;
			// One unit per repository plus one for recomputing products.
			monitor.beginTask(Messages.ProductModel_ReadingPackageData, group.size() + 1);
			try {
				for (Iterator it = group.iterator(); it.hasNext();) {
					IRepository repository = (IRepository)it.next();
					addRepository(repository, new SubProgressMonitor(monitor, 1));
				}
				updateCompositeProducts();
				monitor.worked(1);
				fireProductModelChanged();
			} finally {
				monitor.done();
			}
		}
	};

	public ProductVersion findProductVersion(IIdentity identity, Version version) {
		Product product = findProduct(identity);
		if (product != null) {
			return product.findVersion(version);
		}
		return null;
	}

	public Product findProduct(IIdentity identity) {
		Product[] prods = getProducts();
		for (int ix = 0; ix < prods.length; ix++) {
			Product prod = prods[ix];
			if (prod.getIdentity().equals(identity)) {
				return prod;
			}
		}
		return null;
	}


	public ProductRepository[] getProductRepositories() {
		return productRepositories.toArray();
	}

	/**
	 * If the repository is not yet in the model, adding it is only queued, so this call returns
	 * null that time, and later calls find it once the task has run.
	 */
	public ProductRepository getProductRepository(final IRepository repository) {
		ProductRepository[] prodRepos = getProductRepositories();
		for (int ix = 0; ix < prodRepos.length; ix++) {
			ProductRepository prodRepo = prodRepos[ix];
			if (prodRepo.getRepository().equals(repository)) {
				return prodRepo;
			}
		}
		// not in the model yet: schedule adding it in the background
		final ProductRepository[] result = new ProductRepository[1];
		asyncRun(new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				monitor.beginTask(Messages.ProductModel_RetrieveingPackages, 5);
				try {
					result[0] = addRepository(repository, new SubProgressMonitor(monitor, 4));
					updateCompositeProducts();
					monitor.worked(1);
				} finally {
					monitor.done();
				}
			}
		});

		return result[0];
	}

	public Product[] getProducts() {
		return products.toArray();
	}  

	private static class ProductRepositories {
		private Map map = new HashMap();

		synchronized ProductRepository obtain(IRepository repository) {
			ProductRepository prodRepo = (ProductRepository)map.get(repository);
			if (prodRepo == null) {
				prodRepo = new ProductRepository(repository);
				map.put(repository, prodRepo);
			}
			return prodRepo;
		}

		synchronized void remove(IRepository repository) {
			map.remove(repository);
		}

		synchronized ProductRepository[] toArray() {
			Collection prodRepos = map.values();
			return (ProductRepository[])prodRepos.toArray(new ProductRepository[prodRepos.size()]);
		}
	}

	private static class Products {
		private Map map = new HashMap();

		/**
		 * Products merge fragments from different repositories that share the same offering
		 * identity.
		 */
		synchronized Product obtain(ProductFragment fragment) {
			IIdentity offeringIdentity = fragment.getIdentity(); 
			Product prod = (Product)map.get(offeringIdentity);
			if (prod == null) {
				prod = new Product(fragment);
				map.put(offeringIdentity, prod);
			}
			return prod;
		}

		synchronized Product[] toArray() {
			Collection prods = map.values();
			return (Product[])prods.toArray(new Product[prods.size()]);
		}
	}
}
