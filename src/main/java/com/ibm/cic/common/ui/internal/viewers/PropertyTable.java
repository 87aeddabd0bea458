/*
 * Shows a list of single-entry name/value maps as a two-column SWT table and lets the user edit
 * the value column in place. A mouse-down records which column was hit, and a selection then opens
 * a Text editor over that row's value cell through the TableEditor. When the editor loses focus,
 * the trimmed text is written back into the backing maps, the cell is updated and listeners are
 * notified. Rows that the repository descriptors mark as passwords show echo characters, while the
 * real value stays only in the maps. The table keeps the caller's list and writes into its maps;
 * setProperties and setRepType only change fields, so populateTableContents must be called to
 * redraw.
 */
package com.ibm.cic.common.ui.internal.viewers;

import com.ibm.cic.common.core.repository.RepositoryDescriptor;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.services.UiServices;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PropertyTable {

    private Table settingsTable;
    private TableEditor tableEditor;
    /**
     * Column (0 or 1) hit by the latest mouse-down in the selected row. It starts at 0, so no
     * editor opens until a click lands in the value column.
     */
    private int inputActiveCol;
    /**
     * Rows come from this list of Maps, and only the first entry of each map is used.
     */
    private List properties;
    /**
     * Repository type used by isPasswordParameter to choose which descriptor's parameters count.
     */
    private String repType;
    /**
     * Listeners called by firePropertyChangeEvent; an ArrayList, so adding the same listener twice
     * calls it twice.
     */
    private final List listeners = new ArrayList();

    private static final char ECHO_CHAR = '*';

    public PropertyTable(Composite parent, boolean formStyle, FormToolkit toolkit, List nameValueList, String type,
            int hSpan) {
        properties = nameValueList;
        repType = type;
        int style = SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL;
        if (formStyle) {
            settingsTable = toolkit.createTable(parent, style | toolkit.getBorderStyle());
        } else {
            settingsTable = new Table(parent, style | SWT.BORDER);
        }
        GridData data = new GridData(GridData.FILL_BOTH);

        // Asks the layout for room for six rows.
        data.heightHint = settingsTable.getItemHeight() * 6;
        data.horizontalSpan = hSpan;
        data.horizontalIndent = 2;
        data.verticalIndent = 2;
        settingsTable.setLayoutData(data);

        if (formStyle) {
            UiServices.getInstance().paintBordersFor(toolkit, parent);
        }

        settingsTable.setHeaderVisible(true);
        settingsTable.setLinesVisible(true);
        TableColumn col1 = new TableColumn(settingsTable, SWT.LEFT);
        col1.setText(Messages.AddRepositoryDialog_specialSettings_Name);
        col1.setWidth(150);
        TableColumn col2 = new TableColumn(settingsTable, SWT.LEFT);
        col2.setText(Messages.AddRepositoryDialog_specialSettings_Value);
        col2.setWidth(250);

        // Fills the rows before any listener or editor exists.
        populateTableContents();

        if (tableEditor != null) {
            // Dispose the old editor
            Control existingEditor = tableEditor.getEditor();
            if (existingEditor != null && !existingEditor.isDisposed()) {
                existingEditor.dispose();
            }
        } else {
            // Create the table editor
            tableEditor = new TableEditor(settingsTable);
            // set the horizontal alignment
            tableEditor.horizontalAlignment = SWT.LEFT;
            // The editor will resize with the cell
            tableEditor.grabHorizontal = true;
        }

        // Records which of the two cells of the first selected row contains the click point; a
        // click outside both cells leaves the earlier column value.
        settingsTable.addMouseListener(new MouseListener() {
            public void mouseDoubleClick(MouseEvent e) {
            }

            public void mouseDown(MouseEvent e) {
                try {
                    int inputXPos = e.x;
                    int inputYPos = e.y;

                    if (settingsTable == null)
                        return;
                    TableItem[] items = settingsTable.getSelection();
                    if (items.length == 0)
                        return;

                    // With the widths set below, the name cell spans about x 0–150 and the value
                    // cell 150–400, so a click at x=200 in the row sets inputActiveCol to 1.
                    Rectangle b0 = items[0].getBounds(0);
                    Rectangle b1 = items[0].getBounds(1);
                    Point px = new Point(inputXPos, inputYPos);
                    if (b0.contains(px))
                        inputActiveCol = 0;
                    if (b1.contains(px))
                        inputActiveCol = 1;

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            public void mouseUp(MouseEvent e) {
            }
        });

        // Each selection first disposes any open editor, then opens a new one for the selected row
        // in the recorded column.
        settingsTable.addSelectionListener(new SelectionAdapter() {
            // Row the latest editor was opened for; reassigned on every selection.
            TableItem item = null;

            public void widgetSelected(final SelectionEvent e) {

                try {
                    Control existingEditor = tableEditor.getEditor();
                    if (existingEditor != null && !existingEditor.isDisposed()) {
                        existingEditor.dispose();
                    }

                    int inputActiveRow = settingsTable.getSelectionIndex();
                    if (inputActiveRow == -1) {
                        return;
                    }
                    item = settingsTable.getItem(inputActiveRow);
                    String name = item.getText(0);
                    // The row named "Type" never gets an editor.
                    if (name.equals("Type")) //$NON-NLS-1$
                        return;

                    // createEditor returns null unless the value column was clicked, so only
                    // values are editable.
                    final Control editor = createEditor(item);
                    tableEditor.setEditor(editor, item, inputActiveCol);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @SuppressWarnings("synthetic-access")
            private Control createEditor(final TableItem theItem) {

                try {
                    if (inputActiveCol != 1)
                        return null;

                    Composite editorComposite = new Composite(settingsTable, SWT.NONE);
                    GridLayout editorLayout = new GridLayout();
                    editorLayout.numColumns = 1;
                    editorLayout.marginHeight = 0;
                    editorLayout.marginWidth = 0;
                    editorLayout.verticalSpacing = 0;
                    editorLayout.horizontalSpacing = 0;
                    editorComposite.setLayout(editorLayout);
                    GridData editorData = new GridData(GridData.FILL_BOTH);
                    editorComposite.setLayoutData(editorData);

                    final String name = theItem.getText(0);
                    // Decided per row name through the repository descriptors, not from the cell
                    // text.
                    boolean passwordField = isPasswordParameter(name);
                    final Text text;
                    if (passwordField) {
                        text = new Text(editorComposite, SWT.SINGLE | SWT.PASSWORD);
                        text.setEchoChar(ECHO_CHAR);
                        // The cell holds only echo characters, so the real password is read from
                        // the backing map; if no map matches, or its value is null, the field
                        // starts empty.
                        String realText = ""; //$NON-NLS-1$
                        if (properties != null && !properties.isEmpty()) {
                            Iterator it = properties.iterator();
                            while (it.hasNext()) {
                                Map nameValueMap = (Map) it.next();
                                // Empty maps hold no row, as in populateTableContents.
                                if (nameValueMap.isEmpty())
                                    continue;
                                // Only each map's first key is compared, and the loop does not
                                // stop, so with two maps named "pwd" the later one's value is
                                // shown.
                                String nameTag = (String) nameValueMap.keySet().iterator().next();
                                if (nameTag.equals(name)) {
                                    realText = (String) nameValueMap.get(name);
                                }
                            }
                        }
                        text.setText(realText == null ? "" : realText); //$NON-NLS-1$
                    } else {
                        text = new Text(editorComposite, SWT.SINGLE);
                        // Non-password cells already hold the real value, so it is copied from the
                        // table.
                        text.setText(theItem.getText(inputActiveCol));
                    }

                    GridData textData = new GridData(GridData.FILL_BOTH);
                    text.setLayoutData(textData);

                    // The flag is copied into a final local so the focus listener below can read
                    // it.
                    final boolean finalPwdField = passwordField;
                    FocusListener textFocusListener = new FocusListener() {
                        public void focusGained(FocusEvent e) {
                        }

                        // Writes the trimmed value back into every map whose first key equals the
                        // row name, then updates the editor's cell; a password cell shows one echo
                        // character per character, e.g. "abc" becomes "***".
                        public void focusLost(FocusEvent e) {
                            if (properties != null && !properties.isEmpty()) {
                                Iterator it = properties.iterator();
                                while (it.hasNext()) {
                                    Map nameValueMap = (Map) it.next();
                                    if (nameValueMap.isEmpty())
                                        continue;
                                    String nameTag = (String) nameValueMap.keySet().iterator().next();
                                    if (nameTag.equals(name)) {
                                        nameValueMap.put(name, text.getText().trim());
                                    }
                                }

                            }
                            // The row the editor was opened for, even when another row is selected
                            // by now.
                            if (finalPwdField) {
                                theItem.setText(inputActiveCol, getEchoString(text.getText().trim()));
                            } else {
                                theItem.setText(inputActiveCol, text.getText().trim());
                            }

                            // Listeners get a null event, so they can only learn that something
                            // changed and must reread the maps.
                            firePropertyChangeEvent(null);
                        }
                    };
                    text.addFocusListener(textFocusListener);
                    // Focusing the field lets the user type at once, and makes the focusLost above
                    // run when they move away.
                    text.setFocus();
                    return editorComposite;
                } catch (Exception ex) {
                    // On any exception, the trace is printed and null is returned, so the cell
                    // gets no editor.
                    ex.printStackTrace();
                }
                return null;
            }

        });
    }

    public Table getTable() {
        return this.settingsTable;
    }

    /**
     * Clears all rows, disposes any open editor and adds one row per non-empty map from its first
     * entry. For example, {"User"="bob"} shows "User", "bob", and a password "abc" shows "***"; a
     * null value shows as empty.
     */
    public void populateTableContents() {
        settingsTable.removeAll();
        if (tableEditor != null) {
            // Dispose the old editor
            Control existingEditor = tableEditor.getEditor();
            if (existingEditor != null && !existingEditor.isDisposed()) {
                existingEditor.dispose();
            }
        }
        if (properties == null || properties.isEmpty()) {
            return;
        }
        Iterator it = properties.iterator();
        while (it.hasNext()) {
            Map nameValue = (Map) it.next();
            Set entries = nameValue.entrySet();
            if (entries.isEmpty()) {
                continue;
            }
            Map.Entry entry = (Map.Entry) entries.iterator().next();

            String name = (String) entry.getKey();
            String value = (String) entry.getValue();

            if (value == null)
                value = "";
            TableItem item = new TableItem(settingsTable, SWT.NONE);
            if (isPasswordParameter(name)) {
                item.setText(new String[] { name, getEchoString(value) });
            } else {
                item.setText(new String[] { name, value });
            }
        }
    }

    /**
     * Only replaces the list reference; call populateTableContents afterwards to show it.
     */
    public void setProperties(List changedProperties) {
        this.properties = changedProperties;
    }

    /**
     * The type whose descriptor decides which rows are passwords; like setProperties, it does not
     * redraw.
     */
    public void setRepType(String type) {
        this.repType = type;
    }

    /**
     * Creates a string of echo characters as long as the given value
     * 
     * @param value
     */
    private String getEchoString(String value) {
        // Needs a non-null value; populateTableContents turns null into "" before calling. For
        // "secret", this returns "******".
        StringBuffer buffer = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            buffer.append(ECHO_CHAR);
        }
        return buffer.toString();
    }

    public void addPropertyListeners(IPropertyChangeListener listener) {
        listeners.add(listener);
    }

    public void removePropertyListener(IPropertyChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls listeners in the order they were added.
     */
    private void firePropertyChangeEvent(final PropertyChangeEvent event) {
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            IPropertyChangeListener theListener = (IPropertyChangeListener) it.next();
            theListener.propertyChange(event);
        }
    }

    /**
     * When repType names a known descriptor, only that descriptor's parameters are matched by
     * label. Otherwise the first label match across all descriptors decides. Names that match no
     * parameter are not passwords. Each call reads the descriptors afresh from the default
     * RepositoryGroup.
     */
    private boolean isPasswordParameter(String parameterName) {
        RepositoryDescriptor repDescriptor = null;
        RepositoryDescriptor[] des = RepositoryGroup.getDefault().getRepositoryDescriptors();
        if (repType != null && repType.length() > 0) {
            for (RepositoryDescriptor de : des) {
                String type = de.getType();
                if (type.equals(repType)) {
                    repDescriptor = de;
                    break;
                }
            }
        }
        if (repDescriptor != null) {
            for (RepositoryDescriptor.RepositoryParameter par : repDescriptor.getRepositoryParameters()) {
                String name = par.tag.label();
                if (name.equals(parameterName)) {
                    return par.isPassword;
                }
            }
            // A matched descriptor does not fall through to the global search below.
            return false;
        }
        for (RepositoryDescriptor de : des) {
            for (RepositoryDescriptor.RepositoryParameter par : de.getRepositoryParameters()) {
                String name = par.tag.label();
                if (name.equals(parameterName)) {
                    return par.isPassword;
                }
            }
        }
        return false;
    }
}
