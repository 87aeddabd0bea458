/*
 * Tests the product model that is built over a RepositoryGroup the test owns. Repositories are
 * written as temporary folders of properties files, and one is also zipped into an archive. start
 * makes the ProductModel and registers a listener; the listener refreshes the viewer on the UI
 * thread and counts notifications, and change waits for that count to grow. This lets every group
 * change or model refresh be followed by a wait before results are checked. The tests check merged
 * product summaries, tree contents under different ProductContentProvider settings, offering
 * filters, sorting, and the read-only details pages that follow the tree selection. tearDown
 * removes the listener, disposes widgets and deletes every temporary directory.
 */
package com.ibm.cic.common.ui.tests.model;

import static com.ibm.cic.common.ui.tests.UiTest.display;
import static com.ibm.cic.common.ui.tests.UiTest.find;
import static com.ibm.cic.common.ui.tests.UiTest.tempDir;
import static com.ibm.cic.common.ui.tests.UiTest.waitFor;
import static com.ibm.cic.common.ui.tests.UiTest.writeProperties;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.model.TreeNode;
import com.ibm.cic.common.ui.internal.productModel.IProductModelChangeListener;
import com.ibm.cic.common.ui.internal.productModel.ProductContentProvider;
import com.ibm.cic.common.ui.internal.productModel.ProductFix;
import com.ibm.cic.common.ui.internal.productModel.ProductFragment;
import com.ibm.cic.common.ui.internal.productModel.ProductModel;
import com.ibm.cic.common.ui.internal.productModel.ProductOfferingFilter;
import com.ibm.cic.common.ui.internal.productModel.ProductReadonlyDetailsPages;
import com.ibm.cic.common.ui.internal.productModel.ProductRepository;
import com.ibm.cic.common.ui.internal.productModel.ProductSorter;
import com.ibm.cic.common.ui.internal.productModel.ProductVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.ManagedForm;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Version;

/**
 * The product model over a repository group of the test's own, a tree viewer on it and the
 * read-only details pages, on repositories written as folders (one also as a zip archive).
 */
public class ProductModelTest {
	/**
	 * Combines the offering-type bits with the repository-kind bits, so that the filter drops
	 * nothing.
	 */
	private static final int ALL = ProductOfferingFilter.ALL_OFFERINGS | ProductOfferingFilter.ALL_REPOSITORIES;

	/**
	 * Every temporary directory made, deleted in tearDown. For an archive this is the folder
	 * holding it.
	 */
	private final List<File> dirs = new ArrayList<>();
	private final RepositoryGroup group = new RepositoryGroup("test"); //$NON-NLS-1$
	/**
	 * Bumped by the listener only after its refresh runs on the UI thread; change compares it with
	 * a snapshot.
	 */
	private final AtomicInteger changes = new AtomicInteger();
	/**
	 * Set by start; it stays null in the pure tree-node test.
	 */
	private ProductModel model;
	private TreeViewer viewer;
	private Shell shell;
	private ManagedForm form;
	private File a, b;

	/** What a calling view does: refresh its viewer on the UI thread when the model changed. */
	private final IProductModelChangeListener listener = () -> display().asyncExec(() -> {
		if (viewer != null && !viewer.getControl().isDisposed())
			viewer.refresh();
		changes.incrementAndGet();
	});

	@Before
	public void writeRepositories() throws IOException {
		// Repo A holds p1 1.0.0 with feature group g1 (holding feature f1), p1 2.0.0, p2 of type
		// custom with a comment, and fix x1 for p1 1.0.0.
		a = repo("Repo A", //$NON-NLS-1$
				new String[] { "id", "p1", "version", "1.0.0", "name", "Alpha", "featureGroups", "g1", "featureGroup.g1.name", "Core",
						"featureGroup.g1.features", "f1", "feature.f1.name", "Engine" },
				new String[] { "id", "p1", "version", "2.0.0", "name", "Alpha" },
				new String[] { "id", "p2", "version", "1.0.0", "name", "Zeta", "type", "custom", "comment", "made here" },
				new String[] { "id", "x1", "version", "1.0.0", "name", "Patch", "offeringId", "p1", "offeringVersion", "1.0.0" });
		// Repo B overlaps A on p1 2.0.0, and adds p1 3.0.0, p3 of type license, and fix x2 for p1
		// 2.0.0.
		b = repo("Repo B", //$NON-NLS-1$
				new String[] { "id", "p1", "version", "2.0.0", "name", "Alpha" },
				new String[] { "id", "p1", "version", "3.0.0", "name", "Alpha" },
				new String[] { "id", "p3", "version", "1.0.0", "name", "Beta", "type", "license" },
				new String[] { "id", "x2", "version", "1.0.0", "name", "Hotfix", "offeringId", "p1", "offeringVersion", "2.0.0" });
	}

	@After
	public void tearDown() {
		// The listener is removed before the widgets it refreshes are disposed.
		if (model != null)
			model.removeProductModelChangeListener(listener);
		if (form != null)
			form.dispose();
		if (shell != null)
			shell.dispose();
		for (File dir : dirs)
			delete(dir);
	}

	@Test
	public void modelIsBuiltFromItsGroupAndFollowsIt() {
		// The repository is added before start, so the model is first built with Repo A already in
		// the group.
		add(a);
		start();
		assertEquals("p1[1.0.0{x1}, 2.0.0*] p2[1.0.0*]", summary(model.getProducts())); //$NON-NLS-1$
		// A one-slot array holds the repository, because a lambda can only assign through an
		// effectively final reference.
		IRepository[] rb = new IRepository[1];
		change(() -> rb[0] = add(b));
		assertEquals(2, model.getProductRepositories().length);
		// With B in, x2 attaches to the shared 2.0.0, and B's 3.0.0 becomes the recommended
		// version.
		assertEquals("p1[1.0.0{x1}, 2.0.0{x2}, 3.0.0*] p2[1.0.0*] p3[1.0.0*]", summary(model.getProducts())); //$NON-NLS-1$
		change(() -> group.removeRepository(rb[0]));
		assertEquals("p1[1.0.0{x1}, 2.0.0*] p2[1.0.0*]", summary(model.getProducts())); //$NON-NLS-1$
		// change waits for a notification, so refresh is expected to notify even when nothing
		// changed; the result stays at one repository.
		change(model::refresh);
		assertEquals(1, model.getProductRepositories().length);
		assertEquals("p1[1.0.0{x1}, 2.0.0*] p2[1.0.0*]", summary(model.getProducts())); //$NON-NLS-1$
	}

	@Test
	public void productsMergeTheSamePackageAcrossRepositories() {
		IRepository ra = add(a), rb = add(b);
		start();
		// 2.0.0 of both repositories is one version; the fixes of both; the highest version recommended
		assertEquals("p1[1.0.0{x1}, 2.0.0{x2}, 3.0.0*] p2[1.0.0*] p3[1.0.0*]", summary(model.getProducts())); //$NON-NLS-1$
		// each repository keeps its own packages, with its own latest version recommended
		assertEquals("p1[1.0.0{x1}, 2.0.0*] p2[1.0.0*]", summary(model.getProductRepository(ra).getProductFragments())); //$NON-NLS-1$
		assertEquals("p1[2.0.0{x2}, 3.0.0*] p3[1.0.0*]", summary(model.getProductRepository(rb).getProductFragments())); //$NON-NLS-1$
		// Version 3.0.0 exists only in Repo B, so the offering found for it has to come from B.
		assertSame(rb, model.findProductVersion(IIdentity.of("p1"), new Version(3, 0, 0)).getOffering().getRepository()); //$NON-NLS-1$
	}

	@Test
	public void treeShowsProductsOrRepositoriesAndFollowsTheModel() {
		add(a);
		IRepository rb = add(b);
		// With these flags, products are the top rows, with every version under them and fix
		// labels under their version. Zeta, of type custom, comes first.
		tree(shell(), new ProductContentProvider(true, false, true), ALL);
		assertEquals("Zeta [p2](1.0.0) Alpha [p1](1.0.0(Patch 1.0.0) 2.0.0(Hotfix 1.0.0) 3.0.0) Beta [p3](1.0.0)", text()); //$NON-NLS-1$
		// With these flags the rows are repositories, and each product under a repository shows
		// only that repository's recommended version.
		viewer.setContentProvider(new ProductContentProvider(false, true, false));
		assertEquals("Repo A(Zeta [p2](1.0.0) Alpha [p1](2.0.0)) Repo B(Alpha [p1](3.0.0) Beta [p3](1.0.0))", text()); //$NON-NLS-1$
		change(() -> group.removeRepository(rb));
		assertEquals("Repo A(Zeta [p2](1.0.0) Alpha [p1](2.0.0))", text()); //$NON-NLS-1$
	}

	@Test
	public void latestOnlyShowsTheVersionRecommendedOverAllRepositories() {
		add(a);
		IRepository rb = add(b);
		// Only the version recommended over all repositories is left: 3.0.0 for p1. Once B is
		// removed it falls back to 2.0.0.
		tree(shell(), new ProductContentProvider(true, true, true), ALL);
		assertEquals("Zeta [p2](1.0.0) Alpha [p1](3.0.0) Beta [p3](1.0.0)", text()); //$NON-NLS-1$
		change(() -> group.removeRepository(rb));
		assertEquals("Zeta [p2](1.0.0) Alpha [p1](2.0.0)", text()); //$NON-NLS-1$
	}

	@Test
	public void offeringFilterKeepsTheChosenTypesAndRepositories() throws IOException {
		add(a);
		add(b);
		add(zip(repo("A zip", new String[] { "id", "p4", "version", "1.0.0", "name", "Able" }))); //$NON-NLS-1$
		// ORIGINAL drops the custom Zeta and the license-type Beta, and WRITABLE_REPOSITORIES
		// drops the zip archive.
		tree(shell(), new ProductContentProvider(false, false, false), ProductOfferingFilter.ORIGINAL | ProductOfferingFilter.WRITABLE_REPOSITORIES);
		assertEquals("Repo A(Alpha [p1](1.0.0 2.0.0)) Repo B(Alpha [p1](2.0.0 3.0.0))", text()); //$NON-NLS-1$
		// Only the archive counts as read-only here, so only its Able remains.
		viewer.setFilters(new ProductOfferingFilter(ProductOfferingFilter.ALL_OFFERINGS | ProductOfferingFilter.READONLY_REPOSITORIES));
		assertEquals("A zip(Able [p4](1.0.0))", text()); //$NON-NLS-1$
		viewer.setContentProvider(new ProductContentProvider(true, false, false));
		assertEquals("Able [p4](1.0.0)", text()); //$NON-NLS-1$
	}

	@Test
	public void sorterPutsFoldersBeforeArchivesAndCustomBeforeOriginalBeforeLicense() throws IOException {
		// The repositories are added in the order archive, B, A. The expected order A, B, archive
		// shows folders before archives and names ordered within each kind.
		add(zip(repo("A zip", new String[] { "id", "p4", "version", "1.0.0", "name", "Able" }))); //$NON-NLS-1$
		add(b);
		add(a);
		tree(shell(), new ProductContentProvider(false, true, false), ALL);
		assertEquals("Repo A(Zeta [p2](1.0.0) Alpha [p1](2.0.0)) Repo B(Alpha [p1](3.0.0) Beta [p3](1.0.0)) A zip(Able [p4](1.0.0))", text()); //$NON-NLS-1$
		viewer.setContentProvider(new ProductContentProvider(true, false, false));
		// Zeta (custom) comes first, then the untyped ones, Able and Alpha, and the license-type
		// Beta comes last.
		assertEquals("Zeta [p2](1.0.0) Able [p4](1.0.0) Alpha [p1](1.0.0 2.0.0 3.0.0) Beta [p3](1.0.0)", text()); //$NON-NLS-1$
	}

	@Test
	public void detailsPagesFollowTheTreeSelection() {
		add(a);
		// The details pages need a ManagedForm. The tree and a DetailsPart share a horizontal sash
		// inside the form body.
		shell = new Shell(display());
		shell.setLayout(new FillLayout());
		shell.setSize(900, 600);
		form = new ManagedForm(shell);
		form.getForm().getBody().setLayout(new FillLayout());
		SashForm sash = new SashForm(form.getForm().getBody(), SWT.HORIZONTAL);
		tree(sash, new ProductContentProvider(false, false), ALL);
		DetailsPart details = new DetailsPart(form, sash, SWT.NONE);
		details.setPageProvider(new ProductReadonlyDetailsPages());
		// An empty part whose only use is as the source of the selection events that the form
		// passes on to the details part.
		IFormPart master = new AbstractFormPart() {
		};
		form.addPart(master);
		form.addPart(details);
		// Tree selections are forwarded to the form, which hands them to its parts, so the details
		// part shows the page for the selected object.
		viewer.addSelectionChangedListener(e -> form.fireSelectionChanged(master, e.getSelection()));
		// Opening the shell lets the details pages show, and field only looks at visible labels.
		shell.open();
		// Called only for its side effect: expandAll creates the nested items that select walks.
		text();
		select("Repo A"); //$NON-NLS-1$
		assertEquals("Repo A", field(Messages.ProductReadonlyDetailsPages_LocalAlias)); //$NON-NLS-1$
		assertEquals(a.getPath(), field(Messages.ProductReadonlyDetailsPages_Location));
		select("Repo A", "Alpha [p1]"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("p1", field(Messages.ProductReadonlyDetailsPages_Id)); //$NON-NLS-1$
		select("Repo A", "Alpha [p1]", "2.0.0"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// p1 has no type property and shows as Original.
		assertEquals("Original", field(Messages.ProductReadonlyDetailsPages_Type)); //$NON-NLS-1$
		assertEquals(a.getPath(), field(Messages.ProductReadonlyDetailsPages_Location));
		select("Repo A", "Zeta [p2]", "1.0.0"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("made here", field(Messages.ProductReadonlyDetailsPages_PackageComment)); //$NON-NLS-1$
		select("Repo A", "Alpha [p1]", "1.0.0", "Patch 1.0.0"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals("x1", field(Messages.ProductReadonlyDetailsPages_FixId)); //$NON-NLS-1$
		assertEquals("p1", field(Messages.ProductReadonlyDetailsPages_ApplyPackageId)); //$NON-NLS-1$
		// Core is g1's name, and Engine is its feature f1.
		select("Repo A", "Alpha [p1]", "1.0.0", "Core"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals("Feature group", field(Messages.ProductReadonlyDetailsPages_Kind)); //$NON-NLS-1$
		assertEquals("g1", field(Messages.ProductReadonlyDetailsPages_Identity)); //$NON-NLS-1$
		select("Repo A", "Alpha [p1]", "1.0.0", "Core", "Engine"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		assertEquals("Feature", field(Messages.ProductReadonlyDetailsPages_Kind)); //$NON-NLS-1$
		assertEquals("f1", field(Messages.ProductReadonlyDetailsPages_Identity)); //$NON-NLS-1$
	}

	@Test
	public void nodesWrappingNullCompareWithoutFailing() {
		// Nodes that wrap null, either as their object or as their parent, must compare as false
		// rather than throw.
		TreeNode child = new TreeNode("child", new TreeNode("root", null)); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(child.isAncestor(new TreeNode(null, null)));
		assertFalse(new TreeNode(null, null).isSameObject(child));
	}

	/** A repository folder: one properties file per array (a fix when it names an offeringId). */
	private File repo(String name, String[]... files) throws IOException {
		// Each array becomes f<i>.properties and is listed in repository.config under fixes when
		// it contains "offeringId" (as a key or as a value), and under offerings otherwise.
		File dir = tempDir("repo"); //$NON-NLS-1$
		dirs.add(dir);
		List<String> offerings = new ArrayList<>(), fixes = new ArrayList<>();
		for (int i = 0; i < files.length; i++) {
			String path = "f" + i + ".properties"; //$NON-NLS-1$ //$NON-NLS-2$
			writeProperties(new File(dir, path), files[i]);
			(Arrays.asList(files[i]).contains("offeringId") ? fixes : offerings).add(path); //$NON-NLS-1$
		}
		writeProperties(new File(dir, "repository.config"), "name", name, //$NON-NLS-1$ //$NON-NLS-2$
				"offerings", String.join(",", offerings), "fixes", String.join(",", fixes)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return dir;
	}

	private File zip(File dir) throws IOException {
		// The archive goes in its own temporary directory. Its entries are the folder's files
		// under their bare names, with no subfolders.
		File zip = new File(tempDir("zip"), "repo.zip"); //$NON-NLS-1$ //$NON-NLS-2$
		dirs.add(zip.getParentFile());
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (File file : dir.listFiles()) {
				out.putNextEntry(new ZipEntry(file.getName()));
				Files.copy(file.toPath(), out);
			}
		}
		return zip;
	}

	private IRepository add(File location) {
		// A null result means the location could not be added as a repository; the assertion stops
		// the test at that point.
		IRepository rep = group.addExistingRepository(RepositoryUtils.createRepInfoForExistingRepository(group, location.getPath()), false);
		assertNotNull(rep);
		return rep;
	}

	/** Runs the action and waits until the model has told its listener of a change. */
	private void change(Runnable action) {
		// The count is read before the action runs, so a notification sent during the action still
		// counts.
		int before = changes.get();
		action.run();
		waitFor(() -> changes.get() > before);
	}

	/** Makes the model over the group (the viewer's input if there is one) and listens, which builds it. */
	private void start() {
		// Needs a running workbench with at least one window.
		model = new ProductModel(PlatformUI.getWorkbench().getWorkbenchWindows()[0], group);
		// The viewer gets the model as input before the listener is added, so the build that
		// follows is shown in it.
		if (viewer != null)
			viewer.setInput(model);
		// Adding the listener triggers the first build, and change waits until the listener has
		// been notified.
		change(() -> model.addProductModelChangeListener(listener));
	}

	private Shell shell() {
		shell = new Shell(display());
		shell.setLayout(new FillLayout());
		return shell;
	}

	private void tree(Composite parent, ITreeContentProvider provider, int mask) {
		viewer = new TreeViewer(parent, SWT.BORDER);
		// Each node's wrapped object is labelled by its type. Anything else is taken to be a
		// feature group or feature and labelled with its information name.
		viewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				Object o = ((ITreeNode) element).getObject();
				if (o instanceof ProductRepository)
					return ((ProductRepository) o).getRepository().getName();
				if (o instanceof ProductFragment)
					return ((ProductFragment) o).getLabel();
				if (o instanceof ProductVersion)
					return ((ProductVersion) o).getLabel();
				if (o instanceof ProductFix)
					return ((ProductFix) o).getLabel();
				return ((IFeatureBase) o).getInformation().getName();
			}
		});
		viewer.setContentProvider(provider);
		// The sorter and filter are set before start, so the viewer's first fill is already sorted
		// and filtered.
		viewer.setComparator(new ProductSorter());
		viewer.setFilters(new ProductOfferingFilter(mask));
		start();
	}

	/** The expanded tree as "item(children) item...". */
	private String text() {
		// The viewer creates items lazily, and expanding all of them makes every row exist for
		// reading and for select.
		viewer.expandAll();
		return text(viewer.getTree().getItems());
	}

	/**
	 * Siblings are separated by spaces and children follow in parentheses, as in "Repo A(Zeta
	 * [p2](1.0.0))".
	 */
	private static String text(TreeItem[] items) {
		StringBuilder sb = new StringBuilder();
		for (TreeItem item : items) {
			sb.append(sb.length() > 0 ? " " : "").append(item.getText()); //$NON-NLS-1$ //$NON-NLS-2$
			if (item.getItemCount() > 0)
				sb.append('(').append(text(item.getItems())).append(')');
		}
		return sb.toString();
	}

	/**
	 * The labels are matched level by level from the top rows down. An unmatched label makes get
	 * throw NoSuchElementException.
	 */
	private void select(String... path) {
		TreeItem[] items = viewer.getTree().getItems();
		TreeItem item = null;
		for (String label : path) {
			item = Arrays.stream(items).filter(i -> i.getText().equals(label)).findFirst().get();
			items = item.getItems();
		}
		// Selects through the viewer with the item's data, so the viewer sends its
		// selection-changed event to the form.
		viewer.setSelection(new StructuredSelection(item.getData()));
	}

	/** The text of the field after the visible label in the details part. */
	private String field(String label) {
		// Labels such as Location appear on more than one page, so hidden labels are skipped. The
		// value is read from the Text that directly follows the label among its parent's children.
		Label l = find(shell, Label.class, x -> x.getText().equals(label) && x.isVisible());
		Control[] siblings = l.getParent().getChildren();
		return ((Text) siblings[Arrays.asList(siblings).indexOf(l) + 1]).getText();
	}

	/** "id[version{fix}*, ...] ...", sorted; * marks the recommended version. */
	private static String summary(ProductFragment[] fragments) {
		// For example, a fragment p1 with 1.0.0 carrying fix x1 and a recommended 2.0.0 gives
		// "p1[1.0.0{x1}, 2.0.0*]". Versions and fragments are sorted as strings so that the output
		// does not depend on model order.
		List<String> out = new ArrayList<>();
		for (ProductFragment fragment : fragments) {
			List<String> versions = new ArrayList<>();
			for (ProductVersion version : fragment.getProductVersions()) {
				String s = version.getVersion().toString();
				for (ProductFix fix : version.getProductFixes())
					s += "{" + fix.getFix().getIdentity() + "}"; //$NON-NLS-1$ //$NON-NLS-2$
				versions.add(s + (version.isRecommended() ? "*" : "")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			Collections.sort(versions);
			out.add(fragment.getIdentity() + versions.toString());
		}
		Collections.sort(out);
		return String.join(" ", out); //$NON-NLS-1$
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file, which ends the recursion. Children are deleted
		// first, because a folder must be empty before it can be deleted.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}
}
