/*
 * Exercises the common UI plug-in's helpers against the live workbench: the icon set, the
 * reference-counted label provider and its overlay rules, corner drawing in OverlayIcon, status
 * trees turned into plain text and form markup, a filtered preference dialog, showing a view in a
 * given perspective, platform queries, and the Shell adapter while a monitored job runs. Page and
 * View are minimal parts that the workbench creates by id.
 */
package com.ibm.cic.common.ui.tests.common;

import static com.ibm.cic.common.ui.internal.CommonUILabelProvider.*;
import static org.junit.Assert.*;

import com.ibm.cic.common.core.utils.*;
import com.ibm.cic.common.ui.internal.*;
import com.ibm.cic.common.ui.internal.actions.*;
import com.ibm.cic.common.ui.tests.*;
import com.ibm.cic.common.ui.utils.*;

import java.lang.reflect.*;
import java.util.*;
import java.util.List;

import org.eclipse.core.runtime.*;
import org.eclipse.jface.preference.*;
import org.eclipse.jface.resource.*;
import org.eclipse.swt.*;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.eclipse.ui.forms.widgets.*;
import org.eclipse.ui.part.*;
import org.junit.*;

/** Icons, the label provider, status texts, and what the workbench holds: pages, views, adapters. */
public class HelpersTest {

	/**
	 * Prefix of the ids of the page, view and perspective the tests open; the dialog test adds
	 * "pageA" and "pageB".
	 */
	private static final String ID = "com.ibm.cic.common.ui.tests.common.";
	private final IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];

	/** A page, and below a view, of src/test/plugin.xml. */
	public static class Page extends PreferencePage implements IWorkbenchPreferencePage {
		/**
		 * Static, so the test can read what the dialog passed to applyData without holding the
		 * page instance; it keeps the last value.
		 */
		static Object data;

		protected Control createContents(Composite parent) {
			return new Composite(parent, SWT.NONE);
		}

		public void init(IWorkbench workbench) {
		}

		public void applyData(Object pageData) {
			data = pageData;
		}
	}

	@Test
	public void iconsLoadAndTheLabelProviderCachesOverlaysAndFrees() throws Exception {
		int icons = 0;
		for (Field field : CommonImages.class.getFields())
			if (field.getType() == ImageDescriptor.class) {
				// Each public ImageDescriptor field must load at 100% zoom as a 16-pixel-wide
				// icon; the field name is the failure message.
				assertEquals(field.getName(), 16, ((ImageDescriptor) field.get(null)).getImageData(100).width);
				icons++;
			}
		// Pins the size of the icon set, so adding or removing an icon field means changing this
		// count.
		assertEquals(30, icons);
		CommonUILabelProvider shared = CicCommonUiPlugin.getDefault().getLabelProvider();
		shared.connect(this);
		Image plain = shared.get(CommonImages.DESC_FIX_OBJ);
		Image recommended = shared.get(CommonImages.DESC_FIX_OBJ, F_RECOMMENDED);
		// The shared provider caches: the same descriptor and flags give the same Image, and a
		// flagged variant is a separate image.
		assertSame(plain, shared.get(CommonImages.DESC_FIX_OBJ));
		assertSame(recommended, shared.get(CommonImages.DESC_FIX_OBJ, F_RECOMMENDED));
		assertNotSame(plain, recommended);
		shared.disconnect(this);
		// An anonymous subclass reaches the protected overlay methods; its initializer runs the
		// checks as it is constructed.
		new CommonUILabelProvider() {
			{ // custom wins over licence in the lower right corner
				assertSame(CommonImages.DESC_CUSTOM_OVR, getLowerRightOverlays(F_CUSTOM | F_LICENSE)[0]);
				assertSame(CommonImages.DESC_LICENSE_OVR, getLowerRightOverlays(F_LICENSE)[0]);
				assertSame(CommonImages.DESC_RECOMMENDED_OVR, getUpperRightOverlays(F_RECOMMENDED | F_CUSTOM)[0]);
			}
		};
		// A private provider shows the reference counting: images live until the last connected
		// client disconnects.
		CommonUILabelProvider own = new CommonUILabelProvider();
		own.connect("a");
		own.connect("b");
		Image image = own.get(CommonImages.DESC_FIX_OBJ, F_LICENSE);
		own.disconnect("a");
		assertFalse(image.isDisposed());
		own.disconnect("b");
		assertTrue(image.isDisposed());
	}

	private static ImageDescriptor square(int size, int rgb) {
		// A 24-bit direct palette with red, green and blue masks, so setPixel takes an 0xRRGGBB
		// value.
		ImageData data = new ImageData(size, size, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		// One loop over size*size pixels: x % size is the column and x / size the row; for size 4,
		// x = 5 gives pixel (1, 1).
		for (int x = 0; x < size * size; x++)
			data.setPixel(x % size, x / size, rgb);
		return ImageDescriptor.createFromImageData(data);
	}

	@Test
	public void overlayIconDrawsOverlaysInTheirCorners() {
		// Slot 0 of the overlay array draws at the upper left and slot 3 at the lower right; slots
		// 1 and 2 are null.
		ImageData data = new OverlayIcon(square(16, 0xFF0000), new ImageDescriptor[][] { { square(4, 0xFF) }, null, null, { square(4, 0xFF00) } }).getImageData(100);
		assertEquals(new RGB(0, 0, 255), data.palette.getRGB(data.getPixel(0, 0)));
		assertEquals(new RGB(255, 0, 0), data.palette.getRGB(data.getPixel(15, 0)));
		assertEquals(new RGB(0, 255, 0), data.palette.getRGB(data.getPixel(15, 15)));
		// (11, 11) lies just outside the 4-pixel lower-right overlay, which covers 12 to 15, so
		// the red base shows through.
		assertEquals(new RGB(255, 0, 0), data.palette.getRGB(data.getPixel(11, 11)));
	}

	private static int indent(String markup, String text) {
		// Takes the number from indent='N'> just before the given text; (?s) lets .* run across
		// line breaks.
		return Integer.parseInt(markup.replaceAll("(?s).*indent='(\\d+)'>" + text + ".*", "$1"));
	}

	@Test
	public void statusTreesBecomeTextAndMarkup() {
		MultiStatus root = new MultiStatus("p", 0, "Install failed & stopped", null);
		root.add(Status.error("Disk <full>"));
		root.add(Status.warning("Slow"));
		root.add(Status.error("Disk <full>"));
		MultiStatus net = new MultiStatus("p", 0, "Network <a href=\"http://h\">down</a>", null);
		net.add(Status.error("Timeout"));
		root.add(net);
		// Only ERROR entries stay: the warning is dropped, the repeated "Disk <full>" appears
		// once, the anchor is stripped to its text, and each level adds three spaces.
		assertEquals("Install failed & stopped\n   Disk <full>\n   Network down\n      Timeout\n", CommonUIUtils.generateDetailResultText(IStatus.ERROR, root));
		// The same error tree asked for at WARNING severity gives an empty string.
		assertEquals("", CommonUIUtils.generateDetailResultText(IStatus.WARNING, root));
		String markup = CommonUIUtils.generateDetailResultText(IStatus.ERROR, root, true);
		// In markup the root becomes a paragraph with & escaped, children become list items with
		// their text escaped but the anchor kept; indents are masked here and checked below.
		assertEquals("<p>Install failed &amp; stopped</p><li style='text' value='' indent='I'>Disk &lt;full&gt;</li>"
				+ "<li style='text' value='' indent='I'>Network <a href=\"http://h\">down</a></li><li style='text' value='' indent='I'>Timeout</li>",
				markup.replaceAll("indent='\\d+'", "indent='I'"));
		int level = indent(markup, "Disk");
		// Depth two gets twice the indent of depth one.
		assertEquals(2 * level, indent(markup, "Timeout"));
		OutputFormatter out = new OutputFormatter(OutputFormatter.FLAT_TEXT);
		out.appendLine(0, "Summary");
		out.appendLine(2, "a < b");
		String form = FormTextUtil.toFormText(out);
		// The formatter's indent 2 has to come out as level * 8 / 3, tying its scale to that of
		// the status markup.
		assertEquals("<form><p>Summary</p>\n<li style='text' value='' indent='" + level * 8 / 3 + "'>a &lt; b</li>\n</form>", form);
		// Known tags such as <b> and an existing &amp; are kept, while a bare &, the unknown <odd>
		// tag and single quotes are escaped.
		assertEquals("x <b>bold</b> &amp; &lt;odd&gt; &amp; &apos;q&apos;", FormTextUtil.escapeHTMLString("x <b>bold</b> & <odd> &amp; 'q'").toString());
		// Info gives no markup; a warning becomes a paragraph led by the "warning" image
		// reference.
		assertNull(FormTextUtil.toFormTextErrorOrWarning(Status.info("i")));
		assertEquals("<form><p><img href=\"warning\"/>a &lt; b</p></form>", FormTextUtil.toFormTextErrorOrWarning(Status.warning("a < b")));
	}

	@Test
	public void connectedFormTextShowsTheStatusImages() {
		Shell shell = new Shell(UiTest.display());
		try {
			String error = FormTextUtil.toFormText(FormTextUtil.toFormTextError("failed"));
			FormText text = new FormText(shell, SWT.NONE);
			text.setText(error, true, false);
			// Width before connect is the baseline: without registered images the img tag adds
			// nothing.
			int plain = text.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			FormTextUtil.connect(text);
			text.setText(error, true, false);
			// Once connect registers the status images, the error icon widens the text by at least
			// its 16 pixels.
			assertTrue(text.computeSize(SWT.DEFAULT, SWT.DEFAULT).x >= plain + 16);
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void preferenceDialogOpensOnThePageWithItsArguments() {
		Shell shell = window.getShell();
		String page = ID + "page";
		Object data = new Object();
		// Opens on B with A and B listed as pages and A in the last array; the assertions below
		// expect only B in the tree, selected.
		PreferenceDialog dialog = CommonUIUtils.createPreferenceDialogOn(shell, page + "B", new String[] { page + "A", page + "B" }, data, new String[] { page + "A" });
		try {
			assertSame(shell, dialog.getShell().getParent());
			List<String> shown = new ArrayList<String>();
			for (TreeItem item : dialog.getTreeViewer().getTree().getItems())
				shown.add(((IPreferenceNode) item.getData()).getId());
			assertEquals(List.of(page + "B"), shown);
			assertEquals(page + "B", ((IPreferenceNode) dialog.getTreeViewer().getStructuredSelection().getFirstElement()).getId());
			// The data object reached the page through applyData.
			assertSame(data, Page.data);
		} finally {
			dialog.close();
		}
	}

	public static class View extends ViewPart {
		public void createPartControl(Composite parent) {
			new Composite(parent, SWT.NONE);
		}

		public void setFocus() {
		}
	}

	@Test
	public void showViewActionShowsTheViewInTheGivenPerspective() {
		IWorkbenchPage page = window.getActivePage();
		IPerspectiveDescriptor before = page.getPerspective();
		ShowViewAction action = new ShowViewAction(window, ID + "perspective", ID + "view");
		action.run();
		IPerspectiveDescriptor shown = page.getPerspective();
		IViewPart view = page.findView(ID + "view");
		// The earlier perspective is restored and the opened one closed before the assertions, so
		// a failure does not leave the window on the test perspective.
		page.setPerspective(before);
		page.closePerspective(shown, false, false);
		assertTrue(view instanceof View);
		assertEquals(ID + "perspective", shown.getId());
	}

	@Test
	public void windowingSystemNamesTheGtkVersion() {
		// GTK only: the windowing-system string is "gtk" and the runtime major.minor.micro
		// version.
		assertEquals("gtk " + GTK.gtk_get_major_version() + "." + GTK.gtk_get_minor_version() + "." + GTK.gtk_get_micro_version(),
				UIPlatformUtils.getWS());
		assertTrue(WindowUtils.runningUI());
	}

	@Test
	public void shellAdapterAnswersTheProgressShell() throws Exception {
		// With no job running, the calculated shell and the Shell adapter both answer the
		// workbench window's shell.
		Shell main = WindowUtils.calculateShell();
		assertSame(window.getShell(), main);
		assertSame(main, Platform.getAdapterManager().getAdapter(this, Shell.class));
		Shell[] during = { main };
		// Polls the adapter through syncExec every 100 ms, at most 100 times, until it answers
		// another shell, which must be a child of the main window.
		CicCommonUiPlugin.getDefault().runWithSocketMonitor(false, monitor -> {
			for (int i = 0; i < 100 && during[0] == main; i++) {
				Thread.sleep(100);
				UiTest.display().syncExec(() -> during[0] = Platform.getAdapterManager().getAdapter(this, Shell.class));
			}
			UiTest.display().syncExec(() -> assertSame(main, during[0].getParent()));
		});
		// during[0] now holds the shell seen while the job ran.
		assertNotSame(main, during[0]);
	}
}
