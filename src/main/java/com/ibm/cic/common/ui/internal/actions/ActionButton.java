/*
 * Wraps either an SWT push button or a tool bar item so that it runs a JFace action when selected
 * and follows the action's enabled state. All four constructors end in bind, which copies the
 * enabled flag, listens for later changes and unhooks that listener when the widget is disposed.
 * The action is stored in the widget's data under one key, so each click looks it up again and the
 * static getAction can find it from any widget. Images made from the action's descriptors belong
 * to the widget and are disposed with it.
 */
package com.ibm.cic.common.ui.internal.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ActionButton {
	
	/**
	 * Lets one code path drive either widget kind; isButton decides which of the two fields is
	 * set, and the other stays null.
	 */
	static class NamedSelectableWidget {
		Button button;
		ToolItem toolItem;
		private boolean isButton;

		NamedSelectableWidget(Button button) {
			this.button = button;
			this.isButton = true;
		}
		
		NamedSelectableWidget(ToolItem button) {
			this.toolItem = button;
			this.isButton = false;
		}
		/**
		 * Display.syncExec runs the change on the UI thread and blocks the caller until it is
		 * done, so an action may change its enabled state from a background thread.
		 */
		void setEnabled(boolean enabled) {
			if (isButton) {
				button.getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						button.setEnabled(enabled);
					}
					
				});
			}
			else {
				toolItem.getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						toolItem.setEnabled(enabled);
					}
					
				});
			}
		}

		void addSelectionListener(SelectionListener listener) {
			if (isButton) {
				button.addSelectionListener(listener);
			}
			else {
				toolItem.addSelectionListener(listener);
			}
		}

		void addDisposeListener(DisposeListener listener) {
			if (isButton) {
				button.addDisposeListener(listener);
			}
			else {
				toolItem.addDisposeListener(listener);
			}
		}

		void setAction(IAction action) {
			if (isButton) {
				button.setData(ACTION, action);
			}
			else {
				toolItem.setData(ACTION, action);
			}
		}

		IAction getAction() {
			if (isButton) {
				return (IAction) button.getData(ACTION);
			}
			return (IAction) toolItem.getData(ACTION);
		}

		/**
		 * The static getAction reads the same "action" key as a literal, so the two must stay
		 * equal.
		 */
		private static final String ACTION = "action"; //$NON-NLS-1$
	}
		
	private NamedSelectableWidget button;

	public ActionButton(Button button, IAction action) {
		this.button = new NamedSelectableWidget(button);
		bind(action);
	}

	public ActionButton(ToolItem button, IAction action) {
		this.button = new NamedSelectableWidget(button);
		bind(action);
    }

    /**
     * Shows the action's image by default.
     */
    public ActionButton(Composite parent, IAction action, FormToolkit toolkit, int style) {
    	this(parent, action, toolkit, style, true);
    }
   
    public ActionButton(Composite parent, IAction action, FormToolkit toolkit, int style, boolean showImage) {
    	String text = action.getText();
		Button btn;
		if (toolkit != null) {
			// With a toolkit the button is made and adapted by the form toolkit and takes its
			// orientation; without one only the flat style is added and the text is set by hand.
			btn = toolkit.createButton(parent, text, style | SWT.FLAT | toolkit.getOrientation());
		}
		else {
			btn = new Button(parent, style | SWT.FLAT);
			btn.setText(text);
		}
		btn.setToolTipText(action.getToolTipText());
		if (showImage) {
			btn.setImage(createImage(btn, action.getImageDescriptor()));
		}
		this.button = new NamedSelectableWidget(btn);
		bind(action);
    	
    }

	/**
	 * A tool item shows the image when the action has one and falls back to text only when it has
	 * none. The disabled image may still be null here, as createImage passes null through.
	 */
	public ActionButton(ToolBar toolBar, IAction action, int style) {
		ToolItem toolItem = new ToolItem(toolBar, style | SWT.FLAT);
		ImageDescriptor imageDescriptor = action.getImageDescriptor();
		if (imageDescriptor != null) {
			toolItem.setImage(createImage(toolItem, imageDescriptor));
			toolItem.setDisabledImage(createImage(toolItem, action.getDisabledImageDescriptor()));
		}
		else {
			toolItem.setText(action.getText());
		}
		toolItem.setToolTipText(action.getToolTipText());
		this.button = new NamedSelectableWidget(toolItem);
		bind(action);
	}

	/**
	 * The enabled state is copied once here and then kept in step by the listener, which leaves
	 * the action when the widget is disposed.
	 */
	private void bind(IAction action) {
		// The initial state is set before the listener is added, so a widget built for a disabled
		// action starts disabled.
		button.setEnabled(action.isEnabled());
		final IPropertyChangeListener listener = new IPropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals(IAction.ENABLED)) {
					// Only ENABLED events are handled; text, image and tooltip changes are not
					// reflected on the widget.
					button.setEnabled(((Boolean)event.getNewValue()).booleanValue());
				}
			}
		};
		action.addPropertyChangeListener(listener);
		button.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				action.removePropertyChangeListener(listener);
			}
		});

		button.setAction(action);

		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The action is read from the widget data on each click rather than captured, so
				// whatever is stored under the key at that moment is run.
				button.getAction().run();
			}
		});
    }

    /**
     * Returns null for a null descriptor. Otherwise the caller gets an image that is disposed
     * along with the widget, so it must not be shared with longer-lived widgets.
     */
    private Image createImage(Widget widget,ImageDescriptor imageDescriptor) {
    	if (imageDescriptor == null)
    		return null;
    	
		final Image image = imageDescriptor.createImage();
		widget.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				image.dispose();
			}		
		});
		return image;
    }
    /**
     * Returns null when this wraps a tool item; getToolItem likewise returns null for a button.
     */
    public Button getButton() {
        return button.button;
    }
    
    public ToolItem getToolItem() {
    	return button.toolItem;
    }

	/**
	 * Returns the action stored by any ActionButton on that widget, or null for widgets it never
	 * bound.
	 */
	public static IAction getAction(Widget widget)
	{
		return (IAction)widget.getData("action"); //$NON-NLS-1$
	}
}
