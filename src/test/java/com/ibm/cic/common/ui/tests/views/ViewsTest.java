/*
 * Opens the quick-start and form views through the active workbench page, drives their links and
 * reads back the backgrounds they paint. It also draws the wizard breadcrumbs and progress label
 * off screen and reads their colours. The actions made by action() record their names in the
 * shared list ran, which the quick-start test clears before it presses any link. solid() builds
 * the in-memory background and adornment descriptors that both views use, and the rgb helpers turn
 * pixels and system colours into comparable RGB values.
 */
package com.ibm.cic.common.ui.tests.views;

import static com.ibm.cic.common.ui.tests.UiTest.display;
import static com.ibm.cic.common.ui.tests.UiTest.find;
import static com.ibm.cic.common.ui.tests.UiTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.cic.common.ui.internal.AbstractCICLabelProvider;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.parts.ImageDesHyperlink;
import com.ibm.cic.common.ui.internal.views.AbstractCicView;
import com.ibm.cic.common.ui.internal.views.AbstractQSView;
import com.ibm.cic.common.ui.internal.views.BackgroundHandler;
import com.ibm.cic.common.ui.internal.widgets.WizardBreadcrumbs;
import com.ibm.cic.common.ui.internal.widgets.WizardProgressLabel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.junit.Test;

/** The quick-start and form views as a calling bundle subclasses them, and the wizard widgets. */
public class ViewsTest {

	/**
	 * Appended to by each action's run, in the order the links fire; it is static and shared, so a
	 * test that reads it clears it first.
	 */
	static final List<String> ran = new ArrayList<String>();

	/**
	 * The action's only effect is to record its name, so the test can tell which link fired and in
	 * what order.
	 */
	static Action action(String name) {
		return new Action(name) {
			public void run() {
				ran.add(name);
			}
		};
	}

	/**
	 * Shown by the first test under its view id; center keeps the composite the base class hands
	 * to createImagesAndText, so the test can reach the view's controls through its parent.
	 */
	public static class QSView extends AbstractQSView {
		Composite center;

		protected AbstractCICLabelProvider getImageCache() {
			return CicCommonUiPlugin.getDefault().getLabelProvider();
		}

		protected void createImagesAndText(Composite parent) {
			center = parent;
			// The test finds this link as an ImageHyperlink and the next one as an
			// ImageDesHyperlink, so between them both overloads of createImageAndText are run.
			createImageAndText(parent, CommonImages.DESC_HELP_ELCL, "Install", action("install")); //$NON-NLS-1$ //$NON-NLS-2$
			createImageAndText(parent, CommonImages.DESC_HELP_ELCL, null, "Update", action("update"), "Look for updates"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		/**
		 * Rethrows so that any exception the base class would log fails the test instead of
		 * passing unseen.
		 */
		protected void logException(Exception e) {
			throw new AssertionError(e);
		}

		/**
		 * A large yellow image, so the whole view area gets a known colour.
		 */
		protected ImageDescriptor getBackgroundImageDescriptor() {
			return BACKGROUND;
		}

		/**
		 * The small red image that the test expects to find in the bottom-right pixel of the
		 * background.
		 */
		protected ImageDescriptor getBackgroundLowerRightImageDescriptor() {
			return ADORNMENT;
		}

		/**
		 * Constructing the fixer on the root is all it takes; the test then waits for the child's
		 * background image to appear.
		 */
		static void fix(Composite root) {
			new BackgroundFixer(root);
		}
	}

	/**
	 * BACKGROUND is 1600x1200 yellow and ADORNMENT is 8x8 red; an 8-pixel corner is why the form
	 * test samples w-1 (red) and w-9 (just outside the corner, yellow).
	 */
	static final ImageDescriptor BACKGROUND = solid(1600, 1200, SWT.COLOR_YELLOW), ADORNMENT = solid(8, 8, SWT.COLOR_RED);

	/**
	 * A form view that builds one toolkit composite holding one plain child, adapts it, and puts a
	 * BackgroundHandler on it that uses the same two descriptors.
	 */
	public static class CicView extends AbstractCicView {
		Composite body;

		public void createPartControl(Composite parent) {
			super.createPartControl(parent);
			body = getToolkit().createComposite(parent);
			// Created plainly, so only adapt(body) can give it the form background colour that the
			// test compares against.
			new Composite(body, SWT.NONE);
			adapt(body);
			new BackgroundHandler(body, BACKGROUND, ADORNMENT);
		}

		public void setFocus() {
			body.setFocus();
		}

		/**
		 * Exposes the base class's image for BACKGROUND; the test calls it twice, expects the same
		 * instance, and expects it disposed once the view is hidden.
		 */
		Image background() {
			return getBackgroundImage(BACKGROUND);
		}
	}

	/**
	 * Draws into a temporary image, copies out its pixel data and disposes the image straight
	 * away; the descriptor serves that data only at zoom 100 and null at any other zoom.
	 */
	static ImageDescriptor solid(int width, int height, int color) {
		Image image = new Image(display(), width, height);
		GC gc = new GC(image);
		gc.setBackground(display().getSystemColor(color));
		gc.fillRectangle(0, 0, width, height);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		return ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? data : null);
	}

	/**
	 * Maps the pixel value through the palette, so the same call works for direct and indexed
	 * image data.
	 */
	static RGB rgb(ImageData data, int x, int y) {
		return data.palette.getRGB(data.getPixel(x, y));
	}

	/**
	 * The RGB of a system colour, used as the expected value in pixel comparisons.
	 */
	static RGB rgb(int color) {
		return display().getSystemColor(color).getRGB();
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	@Test
	public void quickStartViewRunsTheActionsOfItsLinks() throws Exception {
		AbstractCICLabelProvider images = CicCommonUiPlugin.getDefault().getLabelProvider();
		// The test holds its own connection while it looks up the logo, so the image is freed only
		// after both the view and the test have disconnected.
		images.connect(this);
		QSView view = (QSView) page().showView("com.ibm.cic.common.ui.tests.views.qs"); //$NON-NLS-1$
		Composite top = view.center.getParent();
		Image logo = images.get(CommonImages.WELCOME_IBM_LOGO);
		try {
			ran.clear();
			Event enter = new Event();
			// A KeyDown with '\r' stands for pressing Enter on a link, which must run its action:
			// Install first, then Update.
			enter.character = '\r';
			find(top, ImageHyperlink.class, l -> "Install".equals(l.getText())).notifyListeners(SWT.KeyDown, enter); //$NON-NLS-1$
			find(top, ImageDesHyperlink.class, l -> "Update".equals(l.getText())).notifyListeners(SWT.KeyDown, enter); //$NON-NLS-1$
			assertEquals(Arrays.asList("install", "update"), ran); //$NON-NLS-1$ //$NON-NLS-2$
			// Compared by identity, so the label must show the very image held in the shared
			// cache.
			assertNotNull(find(top, Label.class, l -> l.getImage() == logo));
			// The background image is set after the view opens, so the test polls for it instead
			// of reading it at once.
			waitFor(() -> top.getBackgroundImage() != null);
			// The last pixel of the composite is where the red lower-right adornment must sit.
			assertEquals(rgb(SWT.COLOR_RED), rgb(top.getBackgroundImage().getImageData(), top.getSize().x - 1, top.getSize().y - 1));
		} finally {
			// Hidden in finally so a failed assertion still closes the view and releases the
			// test's connection.
			page().hideView(view);
			images.disconnect(this);
		}
		// the view let go of the shared images: the last one out freed them
		assertTrue(logo.isDisposed());
	}

	@Test
	public void formViewHasTheToolkitLookAndAnAdornedBackground() throws Exception {
		Shell shell = page().getWorkbenchWindow().getShell();
		// Counted before the view opens, so the end of the test can check that the view removes
		// any resize listener it adds to the window.
		int resizeListeners = shell.getListeners(SWT.Resize).length;
		CicView view = (CicView) page().showView("com.ibm.cic.common.ui.tests.views.cic"); //$NON-NLS-1$
		Image cached = view.background();
		try {
			// The view must register itself as its site's selection provider.
			assertSame(view, view.getSite().getSelectionProvider());
			assertEquals(CicCommonUiPlugin.getDefault().getFormColors().getBackground(), view.body.getChildren()[0].getBackground());
			assertSame(cached, view.background());
			// The composed image replaces the cached plain background, so the wait requires an
			// image that differs from it.
			waitFor(() -> view.body.getBackgroundImage() != null && view.body.getBackgroundImage() != cached);
			ImageData composed = view.body.getBackgroundImage().getImageData();
			int w = view.body.getSize().x, h = view.body.getSize().y;
			// For a body of w by h pixels, (0,0) is plain background, (w-1,h-1) lies inside the
			// 8x8 red corner and (w-9,h-9) lies one pixel outside it.
			assertEquals(rgb(SWT.COLOR_YELLOW), rgb(composed, 0, 0));
			assertEquals(rgb(SWT.COLOR_RED), rgb(composed, w - 1, h - 1));
			assertEquals(rgb(SWT.COLOR_YELLOW), rgb(composed, w - 9, h - 9));
		} finally {
			page().hideView(view);
		}
		// Closing the view must dispose the cached background and leave the shell with the
		// resize-listener count it had before.
		assertTrue(cached.isDisposed());
		assertEquals(resizeListeners, shell.getListeners(SWT.Resize).length);
	}

	/** The blue (b) and green (g) runs along the middle row of the control, in order. */
	static String runs(Control control) {
		// The control is printed into an image of its own size, so its painting can be sampled
		// without reading the screen.
		Image image = new Image(display(), control.getSize().x, control.getSize().y);
		GC gc = new GC(image);
		control.print(gc);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		String runs = ""; //$NON-NLS-1$
		for (int x = 0; x < data.width; x++) {
			RGB c = rgb(data, x, data.height / 2);
			// A pixel with red above 60 is never counted; otherwise it is 'b' when blue is above
			// 200 and green below 60, and 'g' when the reverse holds.
			char run = c.red > 60 ? ' ' : c.blue > 200 && c.green < 60 ? 'b' : c.green > 200 && c.blue < 60 ? 'g' : ' ';
			// A letter is added only when it differs from the last one kept, so green, text, green
			// gives "g" while green, blue, green gives "gbg".
			if (run != ' ' && !runs.endsWith(String.valueOf(run)))
				runs += run;
		}
		return runs;
	}

	@Test
	public void backgroundFixerGivesAChildTheRootBehindIt() {
		// Uses its own shell rather than the workbench window, so the layout and size are known.
		Shell shell = new Shell(display());
		try {
			shell.setLayout(new FillLayout());
			Composite root = new Composite(shell, SWT.NONE);
			root.setBackground(display().getSystemColor(SWT.COLOR_RED));
			root.setLayout(new GridLayout());
			Label child = new Label(root, SWT.NONE);
			// A 40x20 label; its centre is at (20,10), which is where the colour is sampled.
			child.setLayoutData(new GridData(40, 20));
			QSView.fix(root);
			shell.setSize(200, 100);
			shell.open();
			waitFor(() -> child.getBackgroundImage() != null);
			// The child's background image must show the red of the root behind it.
			assertEquals(rgb(SWT.COLOR_RED), rgb(child.getBackgroundImage().getImageData(), 20, 10));
		} finally {
			shell.dispose();
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void breadcrumbsAndProgressLabelDrawTheirStates() throws Exception {
		Shell shell = new Shell(display());
		try {
			shell.setLayout(new GridLayout());
			// Each fill uses the same start and end colour, so every crumb paints one solid colour
			// that runs() can classify.
			Color blue = display().getSystemColor(SWT.COLOR_BLUE), green = display().getSystemColor(SWT.COLOR_GREEN);
			WizardBreadcrumbs crumbs = new WizardBreadcrumbs(shell);
			crumbs.setSelectedFillStartColor(blue);
			crumbs.setSelectedFillEndColor(blue);
			crumbs.setUnselectedFillStartColor(green);
			crumbs.setUnselectedFillEndColor(green);
			String[] names = { "One", "Two", "Three" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Selecting index 1 of three draws green, blue, green.
			crumbs.setCrumbs(names, 1);
			WizardProgressLabel label = new WizardProgressLabel(shell);
			label.setText("Copy"); //$NON-NLS-1$
			Color black = display().getSystemColor(SWT.COLOR_BLACK);
			label.setCurrentAppearance(black, blue, null);
			label.setFinishedAppearance(black, green, null);
			label.setState(WizardProgressLabel.CURRENT);
			shell.setSize(600, 200);
			shell.layout();
			shell.open();
			assertEquals("gbg", runs(crumbs)); //$NON-NLS-1$
			// With index 0 selected, the two unselected crumbs follow each other without blue
			// between them, so they read as a single "g".
			crumbs.setCrumbs(names, 0);
			assertEquals("bg", runs(crumbs)); //$NON-NLS-1$
			// only the selected crumb grows with the selected font
			Font big = new Font(display(), "Sans", 24, SWT.BOLD); //$NON-NLS-1$
			GC gc = new GC(crumbs);
			// grow is the width of the first name in the big font minus its width in the crumbs'
			// own font; only that crumb is selected, so the preferred width must grow by exactly
			// that amount.
			int width = crumbs.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, grow = -gc.textExtent(names[0]).x;
			gc.setFont(big);
			grow += gc.textExtent(names[0]).x;
			gc.dispose();
			crumbs.setSelectedFont(big);
			assertEquals(width + grow, crumbs.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
			// Cleared before the font is disposed, so the crumbs never keep a disposed font.
			crumbs.setSelectedFont(null);
			big.dispose();
			// past the last crumb a screen reader gets no name
			crumbs.setCrumbs(names, names.length);
			// Reads the Accessible's private listener list by reflection so each listener can be
			// asked for a name and help text directly.
			Field field = Accessible.class.getDeclaredField("accessibleListeners"); //$NON-NLS-1$
			field.setAccessible(true);
			AccessibleEvent event = new AccessibleEvent(crumbs);
			for (AccessibleListener listener : (List<AccessibleListener>) field.get(crumbs.getAccessible())) {
				listener.getName(event);
				listener.getHelp(event);
			}
			assertNull(event.result);
			// The label in its CURRENT state paints blue, and in its FINISHED state paints green.
			assertEquals("b", runs(label)); //$NON-NLS-1$
			label.setState(WizardProgressLabel.FINISHED);
			assertEquals("g", runs(label)); //$NON-NLS-1$
		} finally {
			shell.dispose();
		}
	}
}
