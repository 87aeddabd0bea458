/* Stand-in for the installer's desktop UI services bundle, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.ui.swt;

import com.ibm.cic.common.ui.internal.licensePanel.BaseEclipseStyleLicensePage;
import com.ibm.cic.common.ui.internal.licensePanel.LicensePart;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Composite;

/**
 * The licence part whose Print button prints the licence text shown on the default printer or,
 * when the system names none, on the first printer it lists (with GTK and no print server, its
 * print-to-file printer, which writes output.pdf to GTK's default folder).
 */
public class DesktopLicensePart extends LicensePart {

	public DesktopLicensePart(BaseEclipseStyleLicensePage parentPage) {
		super(parentPage);
	}

	protected void createPrintControls(Composite buttonContainer) {
		super.createPrintControls(buttonContainer);
		printButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				PrinterData data = Printer.getDefaultPrinterData();
				if (data == null) {
					PrinterData[] printers = Printer.getPrinterList();
					if (printers.length == 0)
						return;
					data = printers[0];
				}
				Printer printer = new Printer(data);
				try {
					text.print(printer).run();
				} finally {
					printer.dispose();
				}
			}
		});
	}
}
