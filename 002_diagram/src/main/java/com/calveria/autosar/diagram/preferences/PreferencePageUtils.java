/*
 * Builds SWT widgets for preference pages whose parents use GridLayout, and every helper sets its
 * GridData through the private gridData helper. Scrolled composites recompute their minimum size
 * from their content on each resize. Expandable sections look up the nearest enclosing
 * ScrolledComposite when toggled, so the scroll area grows or shrinks with the section.
 * createVerticalSpacer reads the column count from the parent's layout, so that parent must use a
 * GridLayout.
 */
package com.calveria.autosar.diagram.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * Widget helpers shared by the diagram preference pages (all laid out with GridLayout).
 */
public class PreferencePageUtils {

	/**
	 * Creates a child with a grid of the given column count whose columns need not share a width,
	 * spanning hspan columns of the parent and taking the parent's font.
	 */
	public static Composite createComposite(Composite parent, int columns, int hspan, int fill, int marginW, int marginH) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(columns, false);
		layout.marginWidth = marginW;
		layout.marginHeight = marginH;
		composite.setLayout(layout);
		composite.setLayoutData(gridData(fill, hspan));
		composite.setFont(parent.getFont());
		return composite;
	}

	/**
	 * Same as the full overload, with a 5-pixel margin on both axes.
	 */
	public static Composite createComposite(Composite parent, int columns, int hspan, int fill) {
		return createComposite(parent, columns, hspan, fill, 5, 5);
	}

	public static void createVerticalSpacer(Composite parent, int lines) {
		Label spacer = new Label(parent, SWT.NONE);
		// A temporary GC measures the label's font height and is disposed right after, releasing
		// its native resource before the layout data is set.
		GC gc = new GC(spacer);
		// Casts the parent's layout to GridLayout so the spacer spans all of its columns; a parent
		// with any other layout throws ClassCastException here.
		GridData gd = gridData(GridData.FILL_HORIZONTAL, ((GridLayout) parent.getLayout()).numColumns);
		// The height is a whole number of text lines: for example, 2 lines at a font height of 15
		// pixels give 30 pixels.
		gd.heightHint = lines * gc.getFontMetrics().getHeight();
		gc.dispose();
		spacer.setLayoutData(gd);
	}

	public static Label createWrapLabel(Composite parent, String text, int hspan) {
		Label label = new Label(parent, SWT.WRAP);
		label.setFont(parent.getFont());
		label.setText(text);
		GridData gd = gridData(GridData.FILL_HORIZONTAL, hspan);
		// The width hint sets the preferred width, so a long text wraps onto more lines rather
		// than widening the page.
		gd.widthHint = 300;
		label.setLayoutData(gd);
		return label;
	}

	/** A scrolled composite spanning the given number of columns; its minimum size follows its content. */
	public static ScrolledComposite createScrolledComposite(Composite parent, int columns) {
		ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		scrolled.setLayoutData(gridData(GridData.FILL_BOTH, columns));
		// Keeps the minimum size in step with the content, so scroll bars appear only when the
		// content is larger than the visible area.
		scrolled.addListener(SWT.Resize, e -> fitScrolledContent(scrolled));
		return scrolled;
	}

	/**
	 * Adds an expanded, collapsible section titled title as the first child of parent and returns its client.
	 */
	public static Composite createExpansibleComposite(Composite parent, String title) {
		ExpandableComposite section = new ExpandableComposite(parent, SWT.NONE,
				ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT | ExpandableComposite.EXPANDED);
		// moveAbove(null) puts the section at the top of the parent's z-order, which also makes it
		// the first child.
		section.moveAbove(null);
		section.setText(title);
		section.setFont(parent.getFont());
		section.setLayoutData(gridData(GridData.FILL_BOTH, 1));
		Composite client = createComposite(section, 1, 1, GridData.FILL_BOTH);
		section.setClient(client);
		section.addExpansionListener(new ExpansionAdapter() {
			@Override
			public void expansionStateChanged(ExpansionEvent e) {
				// Stops at the first ScrolledComposite ancestor; when there is none, toggling only
				// changes the section itself.
				for (Composite c = section.getParent(); c != null; c = c.getParent()) {
					if (c instanceof ScrolledComposite) {
						fitScrolledContent((ScrolledComposite) c);
						c.layout(true, true);
						return;
					}
				}
			}
		});
		return client;
	}

	private static void fitScrolledContent(ScrolledComposite scrolled) {
		// The content may not be set yet when the first resize arrives, so that resize is skipped.
		if (scrolled.getContent() != null) {
			scrolled.setMinSize(scrolled.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}
	}

	private static GridData gridData(int fill, int hspan) {
		GridData gd = new GridData(fill);
		gd.horizontalSpan = hspan;
		return gd;
	}
}
