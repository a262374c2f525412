/*
 * Runs a modal page-setup dialog for a diagram and keeps the chosen print settings in static
 * fields that outlive the dialog, so later printing code can read them through the static getters.
 * openPageSetupDialog stores the diagram and editing context, shows one PageSetupField, and on a
 * print-type close copies the field's values into the statics through updateSetupInfo.
 * PageSetupField builds the controls and recomputes the page grid and scale as settings change. It
 * paints a preview by slicing the diagram into one region per printed page. A single Printer is
 * created lazily from the stored PrinterData and reused by every measurement until the system
 * print dialog replaces that data.
 */
package com.calveria.autosar.diagram.commons;

import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.eclipse.dialogs.CustomDialog;
import com.calveria.eclipse.dialogs.Field;
import com.calveria.eclipse.dialogs.IFactory;
import com.calveria.eclipse.dialogs.IField;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.graphics.SWTGC;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * All state is static, so one set of settings is shared by every caller and every dialog opened
 * from this class.
 */
public class DiagramPageSetup {

    /**
     * Values for printMethod: 0 prints at the user's percentage, 1 spreads the diagram over the
     * columns and rows typed in the Fit to fields.
     */
    public static final int PRINT_METHOD_CUSTOM_SCALE = 0;
    public static final int PRINT_METHOD_FIT_TO_PAGES = 1;
    
    /**
     * Set by each openPageSetupDialog call and read by the preview; a null diagram or context
     * makes the preview show an error box instead of the diagram.
     */
    private static Diagram diagram;
    private static EditingContext context;
    
	/**
	 * Printer settings that persist between dialogs; filled lazily from defaultPrinterData and
	 * replaced by whatever the system print dialog returns.
	 */
	private static PrinterData pageSetupData = null;
	/**
	 * Cached device built from pageSetupData; it is disposed and cleared when the print dialog
	 * supplies new data, so getPrinter rebuilds it.
	 */
	private static Printer printer = null;
	/**
	 * Page grid as {rows, columns}, in that order, as built by PageSetupField.getMatrixPrintPages.
	 */
	private static int[] matrixPrintPages = null;
	/**
	 * Only overwritten when the custom-scale method is chosen, so choosing Fit to keeps the last
	 * custom value.
	 */
	private static float customScale = 1f;
	/**
	 * Margins in inches, ordered left, top, right, bottom.
	 */
	private static float[] margins = null;
	/**
	 * Ordered {vertical, horizontal}, matching PageSetupField.getCentering.
	 */
	private static boolean[] centering = null;
	private static int printMethod = PRINT_METHOD_CUSTOM_SCALE;

	public static int getPrintMethod() {		
		return printMethod;
	}
	
	public static boolean[] getCentering() {		
		return centering;
	}
	
	public static int[] getMatrixPrintPages() {		
		return matrixPrintPages;
	}

	public static float getCustomScale() {		
		return customScale;
	}

	public static float[] getMargins() {		
		return margins;
	}

	/**
	 * Shows the dialog and returns its code: 0 for Print, 1 for Cancel, 2 for Print dialog. Codes
	 * 0 and 2 both copy the field's values into the statics, and code 2 then opens the system
	 * print dialog seeded with those values and keeps what it returns. Cancel leaves every setting
	 * unchanged except the stored diagram and context.
	 */
	public static int openPageSetupDialog(Shell shell, Diagram diag, EditingContext context) {
		DiagramPageSetup.diagram = diag;
		DiagramPageSetup.context = context;
		
		// The single field whose widgets and values make up the whole dialog body; it stays
		// readable after the dialog closes.
		PageSetupField pageSetupField = new PageSetupField();
		CustomDialog pgSetupDlg = new CustomDialog(shell, "AutosarBuilder",	"Page Setup", null,
				new IField[] { pageSetupField }) {
			@Override
			protected void buttonPressed(int buttonId) {
				// Stops this dialog from receiving property changes from fieldList before any of
				// the closing branches run.
				fieldList.removePropertyChangeListener(this);
				if (buttonId == 0) {
					okPressed();
				} else if (1 == buttonId) {
					cancelPressed();
				} else if (buttonId == 2) {
					// Button 2 closes with its own code instead of OK, so the caller can tell it
					// apart from Print.
					setReturnCode(2);// override OK
					close();
				}
			}
		};
		// Labels map to button ids 0, 1 and 2 in order, matching the branches in buttonPressed.
		pgSetupDlg.setButtonLabels(new String[] { "Print",
				IDialogConstants.CANCEL_LABEL, "Print dialog..." });
		int returnCode = pgSetupDlg.open();
		if (returnCode == 0) {
			updateSetupInfo(pageSetupField);
		} else if (returnCode == 2) {
			updateSetupInfo(pageSetupField);
			// The setup values are written into pageSetupData first, so the system dialog opens
			// with the orientation, range and copies chosen here.
			PrintDialog printDialog= new PrintDialog(shell);
			printDialog.setPrinterData(pageSetupData);
			// SWT returns null when this dialog is cancelled; pageSetupData is then null and
			// getPrinter falls back to defaultPrinterData.
			pageSetupData = printDialog.open();
			// The cached Printer was built from the old data, so it is disposed to force
			// getPrinter to create one for the new selection.
			if (printer != null) {
				printer.dispose();
				printer = null;
			}
		}
		return returnCode;
	}

	/**
	 * Copies every value from the field into the statics and into pageSetupData, creating
	 * pageSetupData first if needed. Orientation, copies and collate are written directly into the
	 * PrinterData object that getPrinter builds the device from.
	 */
	private static void updateSetupInfo(PageSetupField pageSetupField) {
		matrixPrintPages = pageSetupField.getMatrixPrintPages();
		printMethod = pageSetupField.getPrintMethod();
		if (printMethod == PRINT_METHOD_CUSTOM_SCALE) {
			customScale = pageSetupField.getAdjustScale();
		}
		margins = new float[]{pageSetupField.getLeftMarginInch(), pageSetupField.getTopMarginInch(),
				pageSetupField.getRightMarginInch(), pageSetupField.getBottomMarginInch()};
		centering = pageSetupField.getCentering();
				
		if (pageSetupData == null) {
			pageSetupData = defaultPrinterData();
		}
		pageSetupData.scope = pageSetupField.getScope();
		// Start and end pages are only copied for a page range; with all pages selected, the
		// previous range values stay in pageSetupData.
		if (pageSetupData.scope == PrinterData.PAGE_RANGE) {
			pageSetupData.startPage = pageSetupField.getStartPgNumToPrint();
			pageSetupData.endPage = pageSetupField.getEndPgNumToPrint();
			// A reversed range is swapped, e.g. From 5 To 2 becomes pages 2 to 5.
			if(pageSetupData.startPage > pageSetupData.endPage){
				int tmp = pageSetupData.endPage;
				pageSetupData.endPage = pageSetupData.startPage;
				pageSetupData.startPage = tmp;				
			}
		}
		pageSetupData.orientation = pageSetupField.getOrientation();
		pageSetupData.copyCount = pageSetupField.getCopyCount();
		pageSetupData.collate = pageSetupField.getCollate();
	}

	/** The default printer's data, else the first printer's (e.g. "Print to File" where no printer is set up). */
	private static PrinterData defaultPrinterData() {
		PrinterData[] printers = Printer.getPrinterList();
		// When getDefaultPrinterData is null and the printer list is empty, the condition is true
		// and that null default is returned; otherwise a null default falls through to the first
		// listed printer.
		return Printer.getDefaultPrinterData() != null || printers.length == 0 ? Printer.getDefaultPrinterData() : printers[0];
	}

	/**
	 * Creates the printer lazily on first use and returns the same instance until
	 * openPageSetupDialog disposes it; every preview and page-count measurement goes through here.
	 */
	public static Printer getPrinter() {
		if (printer == null) {
			if (pageSetupData == null) {
				pageSetupData = defaultPrinterData();
			}
			printer = new Printer(pageSetupData);
		}
		return printer;
	}

	public static PrinterData getPageSetupData() {		
		return pageSetupData;
	}

	/**
	 * Dialog body that owns all controls and the working copies of the settings. Its listener
	 * classes are constructed with this field, and the outer class reads the results through the
	 * protected and public getters after the dialog closes.
	 */
	static class PageSetupField extends Field {
		// GUI components
		private Composite pageSetupComposite;
		//Orientation group which contains radio button
		private Group groupOrientation;
		private Button buttonPortrait;
		private Button buttonLandscape;
		// Centering group which contains check button
		private Group groupCentering;
		private Button buttonHorizontal;
		private Button buttonVertical;
		//Scaling group contain radio button & text field & label
		private Group groupScale;
		private Button buttonAdjustTo;
		private Button buttonFitTo;
		// Text Scale value
		Text textScaleValue;
		Label labelScaleValue;
		// Text Total colums
		Text textTotalColumns;
		// Text Total row
		Text textTotalRows;
		Label labelFitToColsDsc;
		Label labelFitToRowsDsc;
		//Margin group contain four margin
		private Group groupMargin;
		//Margin group contain four margin
		Text textLeftMargin;
		Text textRightMargin;
		//Margin group contain four margin
		Text textTopMargin;
		Text textBottomMargin;
		//Margin group contain four margin
		private Label labelLeftMargin;
		private Label labelRightMargin;
		//Margin group contain four margin
		private Label labelTopMargin;
		private Label labelBottomMargin;
		//Printing group contain information
		private Group groupInfo;
		Label labelInfo;
		private Group groupPageRange;
		private Button buttonPrintAll;
		private Button buttonPageRange;
		private Label labelStartPgNum;
		Spinner spinnerStartPgNum;
		private Label labelEndPgNum;
		Spinner spinnerEndPgNum;
		private Label labelCopies;
		Spinner spinnerCopies;
		
		Button buttonCollate;
		
		Canvas canvasPreview;
		private Button buttonShowAllPages;
		private Button buttonShowOnePage;
		Spinner spinnerPgNum;
				
		/**
		 * The preview uses 95% of the canvas, leaving a border around the sheets.
		 */
		private final float CANVAS_USAGE_RATIO= 0.95f;
		/**
		 * Colour of the drop shadow drawn only when a single page is previewed.
		 */
		private final RGB RGB_SHADOW_PAGE = new RGB(172, 168, 153);
		/**
		 * Margin default in inches, matching the 0.25 text placed in each margin field.
		 */
		private final float DEFAULT_MARGIN = 0.25f;
		private final int DEFAULT_USER_SCALE = 100;
		private final int DEFAULT_COLUMNS = 1;
		private final int DEFAULT_ROWS = 1;
		private final boolean DEFAULT_CENTERING = true;				
		
		/**
		 * The trim and margin conversions read this value, whereas the page-size swaps in the
		 * preview read the Portrait button's selection.
		 */
		int orientation = PrinterData.PORTRAIT;
		int printMethod = DiagramPageSetup.PRINT_METHOD_CUSTOM_SCALE;
		int totalRows = DEFAULT_ROWS;
		int totalColumns = DEFAULT_COLUMNS;
		/**
		 * Scale from diagram units to printer pixels in Adjust to mode; createScalingGroup sets it
		 * to the screen-to-printer DPI ratio, e.g. 6.25 for a 600 dpi printer and a 96 dpi screen.
		 */
		float adjustScale = 1f;
		boolean horizontalCentering = DEFAULT_CENTERING;
		boolean verticalCentering = DEFAULT_CENTERING;	
		
		/**
		 * 0 previews the whole grid; any other value is the one-based page shown alone.
		 */
		int previewPgNum = 0;
		
		/**
		 * Page-range settings that updateSetupInfo copies into PrinterData.
		 */
		int scope = PrinterData.ALL_PAGES;
		int startPgNumToPrint = 1;
		int endPgNumToPrint = 1;
		int copyCount = 1;		
		boolean collate = true;
		
		/**
		 * Margins are kept in inches and converted to printer pixels through the printer DPI
		 * whenever they are measured.
		 */
		float leftMargin = DEFAULT_MARGIN;
		float rightMargin = DEFAULT_MARGIN;
		float topMargin = DEFAULT_MARGIN;
		float bottomMargin = DEFAULT_MARGIN;
		
		public PageSetupField() {
		}

		//draws the diagram preview (all pages or a single page) on the preview canvas
		protected void displayPreview(GC swtGC){
			Rectangle canvasBound = canvasPreview.getBounds();
			SWTGC gc = new SWTGC(swtGC); 
			if (diagram == null || context == null) {
				RGB bkColorError = new RGB(0xFF, 0x00, 0x00);			
				final int w = 115;
				final int h = 25;			
				int x = canvasBound.x + (canvasBound.width - w)/2;
				int y = canvasBound.y + (canvasBound.height - h)/2;			
				// Only reached when the diagram alone is missing, since this branch is entered
				// when either one is null.
				if (context != null) {
					canvasPreview.setForeground(context.getResources().getColor(bkColorError));
				}
				gc.fillRectangle(x,y,w,h);
				gc.drawRectangle(x,y,w,h);
				gc.drawText("DIAGRAM NOT FOUND", x+4, y+6, true);
				return;
			}
			
			Rectangle previewRec = getPreviewSheetBound();
			// A non-zero page number shows that single page at full preview size; zero lays out
			// the whole grid.
			if (previewPgNum != 0) { //print a page 
				displayOnePage(gc, previewRec, previewPgNum);
			} else { //print all Page. Only when previewPgNum =0 that is print format totalColumns x totalRows
				// Cells are fractional; each start edge is rounded from its exact position so
				// neighbouring cells meet, e.g. 600 pixels over 7 columns gives edges 0, 86, 171,
				// while each cell width is round(85.71) = 86.
				float pgW = (float)previewRec.width/totalColumns;
				float pgH = (float)previewRec.height/totalRows;
				int[] segX = new int[totalColumns];
				int[] segY = new int[totalRows];
				segX[0] = previewRec.x;
				for (int i = 1; i < totalColumns; i++) {
					segX[i] = Math.round(previewRec.x + i*pgW);
				}
				segY[0] = previewRec.y;
				for (int i = 1; i < totalRows; i++) {
					segY[i] = Math.round(previewRec.y + i*pgH);
				}
				int pgNum = 1;
				for (int j = 0; j < totalRows; j++) {
					for (int i = 0; i < totalColumns; i++) {
						// displayOnePage changes the transform and clipping, so both are saved and
						// reset around every page; the clip is the grid grown by 2 pixels per side
						// so outline strokes on the outer edge stay visible.
						Transform oldTransform = new Transform(gc.getDevice());
						gc.getTransform(oldTransform);
						gc.setClipping(new Rectangle(previewRec.x-2, previewRec.y-2, previewRec.width+4, previewRec.height+4));
						// Each cell is passed to displayOnePage with its page number, counting row
						// by row from 1 at the top left.
						Rectangle pgSheetRec = new Rectangle(segX[i], segY[j], Math.round(pgW), Math.round(pgH));
						displayOnePage(gc, pgSheetRec, pgNum);
						pgNum++;
						gc.setTransform(oldTransform);
						gc.setClipping(new Rectangle(previewRec.x-2, previewRec.y-2, previewRec.width+4, previewRec.height+4));
					}
				}
			}
		}

		private void displayOnePage(SWTGC gc, Rectangle sheetRec, int pageNum) {
			//display shadow 
			if (previewPgNum != 0) {
				Rectangle sheetShadowRec = new Rectangle(sheetRec.x+5, sheetRec.y+5, sheetRec.width, sheetRec.height);
				gc.setBackground(context.getResources().getColor(RGB_SHADOW_PAGE));
				gc.fillRectangle(sheetShadowRec);
			}
			
			//display sheet of PAPER
			gc.setBackground(context.getResources().getColor(new RGB(255, 255, 255)));
			gc.fillRectangle(sheetRec);
			gc.drawRectangle(sheetRec);

			//diagram size bound			
			DiagramController diagramController = new DiagramController(diagram, 2, 1f, null);
			diagram.invalidateBounds();
			float[] diagramBounds =	diagram.getElementsBounds(diagramController);	
			float diagramBoundW = diagramBounds[2] - diagramBounds[0];
			float diagramBoundH = diagramBounds[3] - diagramBounds[1];		
			
			// Preview pixels per printer pixel, used to map every printer measurement below onto
			// this sheet.
			float scalePrinterToPreview = getScalePrinterToPreviewPage(sheetRec);

			//paper size information
			Rectangle prnPaperBound = getPrinter().getBounds();
			float prnPgW = prnPaperBound.width;
			float prnPgH = prnPaperBound.height;
			// Printer bounds are portrait-based; for landscape the width and height are swapped so
			// prnPgW is the width across the sheet.
			if(!buttonPortrait.getSelection()){
				prnPgW = prnPaperBound.height;
				prnPgH = prnPaperBound.width;
			}
			
			//scale parameter
			float scaleToPrinterPg = getUserScale();
						
			//Compute the scale to display the diagram.
			float scale = scaleToPrinterPg*scalePrinterToPreview;
			
			Printer prn = getPrinter();
			// With a zero client area, computeTrim returns the unprintable border: x and y are the
			// negated left and top offsets, width and height the total trim per axis. They are
			// swapped for landscape so they follow the turned page.
			Rectangle trim = prn.computeTrim(0, 0, 0, 0);			
			float trimX = orientation == PrinterData.PORTRAIT
					? trim.x : trim.y;
			float trimY = orientation == PrinterData.PORTRAIT
					? trim.y : trim.x;
			float trimW = orientation == PrinterData.PORTRAIT
					? trim.width : trim.height;
			float trimH = orientation == PrinterData.PORTRAIT
					? trim.height : trim.width;
			// rightTrimPrinterPixel takes -trimX and leftTrimPrinterPix the remainder trimW +
			// trimX, so the two always add up to trimW.
			float rightTrimPrinterPixel = -trimX;
			float leftTrimPrinterPix = trimW + trimX;
			float topTrimPrinterPix = -trimY;
			float bottomTrimPrinterPix = trimH + trimY;
			float leftMarginPrinterPix = getLeftMarginInPrinterPixel();			
			float rightMarginPrinterPix = getRightMarginInPrinterPixel();			
			float topMarginPrinterPix = getTopMarginInPrinterPixel();
			float bottomMarginPrinterPix = getBottomMarginInPrinterPixel();

			
			// In a multi-column grid each page loses a different amount across: edge pages lose a
			// margin on the outer side and trim on the inner side, middle pages lose trim on both
			// sides, and a single column loses both margins. Dividing by the user scale turns the
			// printable width into diagram units, e.g. (4800 - 300) / 6 = 750 for one column with
			// 150-pixel margins.
			float midPartMarginW = ((totalColumns != 1) 
					? (leftTrimPrinterPix + rightTrimPrinterPixel) : (leftMarginPrinterPix + rightMarginPrinterPix));
			float midPartW = (prnPgW - midPartMarginW)/scaleToPrinterPg;
			float leftEdgePartMarginW = ((totalColumns != 1) 
					? (leftMarginPrinterPix + rightTrimPrinterPixel) : (leftMarginPrinterPix + rightMarginPrinterPix));
			float leftEdgePartW = (prnPgW - leftEdgePartMarginW)/scaleToPrinterPg;
			float rightEdgePartMarginW = ((totalColumns != 1) 
					? (rightMarginPrinterPix + leftTrimPrinterPix) : (leftMarginPrinterPix + rightMarginPrinterPix));
			float rightEdgePartW = (prnPgW - rightEdgePartMarginW)/scaleToPrinterPg;
			// Rows follow the same rule with top and bottom margins and trims.
			float midPartMarginH = ((totalRows != 1) 
					? (topTrimPrinterPix + bottomTrimPrinterPix) : (topMarginPrinterPix + bottomMarginPrinterPix));
			float midPartH = (prnPgH - midPartMarginH)/scaleToPrinterPg;
			float topEdgePartMarginH = ((totalRows != 1) 
					? (topMarginPrinterPix + bottomTrimPrinterPix) : (topMarginPrinterPix + bottomMarginPrinterPix));
			float topEdgePartH = (prnPgH - topEdgePartMarginH)/scaleToPrinterPg;
			float bottomEdgePartMarginH = ((totalRows != 1) 
					? (bottomMarginPrinterPix + topTrimPrinterPix) : (topMarginPrinterPix + bottomMarginPrinterPix));
			float bottomEdgePartH = (prnPgH -bottomEdgePartMarginH)/scaleToPrinterPg;
			
			float dx = 0;
			float dy = 0;
			// Centres the diagram within the printable area of the whole grid, which is every page
			// width minus one trim per interior seam and the two outer margins. E.g. 2 columns of
			// 4800 pixels, trim 200 and margins of 150 give 9100; a 1000-unit diagram at scale 6
			// spans 6000, so dx = 1550 printer pixels. A diagram wider than the area gives a
			// negative dx.
			if (horizontalCentering) {
				float allMarginTrimPixX = ((totalColumns-1) > 0 ? ((totalColumns-1)*trimW) : 0);
				float allPageW = prnPgW*totalColumns;			
				allPageW = allPageW - allMarginTrimPixX - leftMarginPrinterPix - rightMarginPrinterPix;
				dx = Math.round((allPageW - diagramBoundW*scaleToPrinterPg)/2);// delta between left edge of diagram and left edge of paper
			} //Else dx = 0 (default value)			
			if (verticalCentering) {
				float allMarginTrimPixY = ((totalRows-1) > 0 ? ((totalRows-1)*trimH) : 0);
				float allPageH = prnPgH*totalRows;							
				allPageH = allPageH - allMarginTrimPixY	- topMarginPrinterPix - bottomMarginPrinterPix;
				dy = Math.round((allPageH - diagramBoundH*scaleToPrinterPg)/2);//delta between top edge of diagram and top edge of paper
			} //Else dy = 0 (default value)			
			// The result is indexed at i and i + 1 below, so it must hold one boundary per page
			// edge in diagram coordinates, one more than the page count.
			float[] segPointX = DiagramPrinter.computeSegmentPoints(totalColumns, diagramBounds[0], diagramBounds[2], 
					midPartW, leftEdgePartW, rightEdgePartW);
			float[] segPointY = DiagramPrinter.computeSegmentPoints(totalRows, diagramBounds[1], diagramBounds[3], 
					midPartH, topEdgePartH, bottomEdgePartH);

			//margin, trim of CURRENT page
			float leftMarginPrePix = getLeftMarginInPreviewPixel(sheetRec);
			float rightMarginPrePix = getRightMarginInPreviewPixel(sheetRec);
			float topMarginPrePix = getTopMarginInPreviewPixel(sheetRec);
			float bottomMarginPrePix = getBottomMarginInPreviewPixel(sheetRec);
			// A page number past the grid is clamped to the last page. The row-major index then
			// gives column and row, e.g. with 3 columns page 5 is column 1, row 1, counting from
			// zero.
			if(pageNum > totalColumns*totalRows) pageNum = totalColumns*totalRows; 
			int i = (pageNum-1)%totalColumns;
			int j = (pageNum-1)/totalColumns;
			float mediumOriginX = 0f;
			float mediumOriginY = 0f;
			float marginW = 0f;
			float marginH = 0f;
			// For a grid, the printable rectangle starts after the margin on the first column or
			// row and after the trim on the others, and its size is the sheet minus that page's
			// margin sum. A single-column grid takes the i == 0 branch, where leftEdgePartMarginW
			// already holds both margins.
			if ((totalColumns*totalRows) != 1) {
				if (i == 0) {
					mediumOriginX = leftMarginPrePix;
					marginW = sheetRec.width - leftEdgePartMarginW * scalePrinterToPreview;
				} else if (i == totalColumns - 1) {
					mediumOriginX = (0 + leftTrimPrinterPix) * scalePrinterToPreview;
					marginW = sheetRec.width - rightEdgePartMarginW * scalePrinterToPreview;
				} else {
					mediumOriginX = (0 + leftTrimPrinterPix) * scalePrinterToPreview;
					marginW = sheetRec.width - midPartMarginW * scalePrinterToPreview;
				}
				if (j == 0) {		
					mediumOriginY = topMarginPrePix;
					marginH = sheetRec.height - topEdgePartMarginH * scalePrinterToPreview;
				} else if (j == totalRows - 1) {
					mediumOriginY = (0 + topTrimPrinterPix) * scalePrinterToPreview;
					marginH = sheetRec.height - bottomEdgePartMarginH * scalePrinterToPreview;
				} else {
					mediumOriginY = (0 + topTrimPrinterPix) * scalePrinterToPreview;
					marginH = sheetRec.height - midPartMarginH * scalePrinterToPreview;
				}
			} else {
				// A single page uses the four margins directly.
				mediumOriginX = leftMarginPrePix;
				mediumOriginY = topMarginPrePix;
				marginW = sheetRec.width - (leftMarginPrePix + rightMarginPrePix);
				marginH = sheetRec.height - (topMarginPrePix + bottomMarginPrePix);
			}
			
			//margin
			float marginX = sheetRec.x + mediumOriginX; 
			float marginY = sheetRec.y + mediumOriginY;
			Rectangle oldClipping = gc.getClipping();
			Utils.modifyCliping(gc, new Rectangle(Math.round(marginX), Math.round(marginY), 
					Math.round(marginW), Math.round(marginH)));
			// The slice of diagram coordinates belonging to this page, taken from the segment
			// boundaries of column i and row j.
			float[] diagramPartBounds = new float[]{
					segPointX[i], segPointY[j], segPointX[i+1], segPointY[j+1]
			};
			// Where the slice begins on the sheet, shifted by the centring offset converted from
			// printer to preview pixels.
			float[] previewOrigin = new float[]{ 
					Math.round(marginX + dx * scalePrinterToPreview), 
					Math.round(marginY + dy * scalePrinterToPreview)  
			};
			// Hands the controller the zoom, the diagram window and the canvas origin, so the
			// slice is drawn from the printable rectangle's corner.
			diagramController.setScaleWindowAndMediumOrigin(scale, diagramPartBounds, previewOrigin);
						
			//print process
			Transform oldTransform = new Transform(gc.getDevice());
			gc.getTransform(oldTransform);
			int oldLineStyle = gc.getLineStyle();
			diagramController.initializeGcTransform(gc);	
			diagram.initializeGc(gc, diagramController);			
			// Elements whose bounds miss the current clip are skipped, so each page draws only
			// what can appear on it; resetGc runs before each element so one element's GC changes
			// do not carry into the next.
			float[] gcClip = Geometry.fromSWTRectangle(gc.getClipping());		
			for(Element element: diagram.getElements()){
				diagram.resetGc(gc, diagramController);
				final float[] boundingRectangle = new float[4];
				element.getBounds(boundingRectangle, diagramController);
				if(Geometry.rectangleIntersectsRectangle(gcClip, boundingRectangle)){
					element.display(gc, diagramController);
				}
			}
			
			// After the diagram, the clip is widened to the sheet plus 2 pixels so the dashed
			// margin frame can be drawn over it.
			gc.setTransform(oldTransform);
			gc.setClipping(new Rectangle(sheetRec.x-2, sheetRec.y-2, sheetRec.width+4, sheetRec.height+4));
			
			//draw rectangle margin
			gc.setBackground(context.getResources().getColor(new RGB(255, 255, 255)));
			gc.setForeground(context.getResources().getColor(new RGB(0, 0, 0)));
			gc.setLineWidth(1);
			gc.setLineStyle(SWT.LINE_DASH);
			gc.drawRectangle(new Rectangle(Math.round(marginX), Math.round(marginY), 
					Math.round(marginW), Math.round(marginH)));
			
			// Restores the caller's state, so grid mode draws the next page from the same starting
			// point.
			gc.setLineStyle(oldLineStyle);
			gc.setClipping(oldClipping);
			diagramController.dispose();
		}

		/**
		 * The four preview-margin getters convert a margin from printer pixels with the same fit
		 * scale used for the sheet, e.g. 150 printer pixels times 0.0625 is about 9.4 preview
		 * pixels.
		 */
		private float getRightMarginInPreviewPixel(Rectangle previewSheetRec) {	
			return getRightMarginInPrinterPixel() * getScalePrinterToPreviewPage(previewSheetRec);
		}

		private float getLeftMarginInPreviewPixel(Rectangle previewSheetRec) {	
			return getLeftMarginInPrinterPixel() * getScalePrinterToPreviewPage(previewSheetRec);
		}

		private float getTopMarginInPreviewPixel(Rectangle previewSheetRec) {	
			return getTopMarginInPrinterPixel() * getScalePrinterToPreviewPage(previewSheetRec);
		}

		private float getBottomMarginInPreviewPixel(Rectangle previewSheetRec) {	
			return getBottomMarginInPrinterPixel() * getScalePrinterToPreviewPage(previewSheetRec);
		}
		
		/**
		 * Picks the smaller of the two axis ratios so the whole printer page fits inside the sheet
		 * rectangle without distortion. Landscape compares the sheet width with the printer
		 * height. E.g. a 300 x 400 sheet against a 4800 x 6400 page gives 0.0625 on both axes.
		 */
		private float getScalePrinterToPreviewPage(Rectangle previewSheetRec){
			Rectangle printerBound = DiagramPageSetup.getPrinter().getBounds();
			
			//Scale To visible Context
			float scalePreviewVsPrinterX = 1;
			float scalePreviewVsPrinterY = 1;
			//Orientation PORTRAIT
			if(buttonPortrait.getSelection()){
				scalePreviewVsPrinterX = (float)previewSheetRec.width/printerBound.width;
				scalePreviewVsPrinterY = (float)previewSheetRec.height/printerBound.height;
			}else{				
				scalePreviewVsPrinterX = (float)previewSheetRec.width/printerBound.height;
				scalePreviewVsPrinterY = (float)previewSheetRec.height/printerBound.width;
			}
			float scalePreviewVsPrinterMin = Math.min(scalePreviewVsPrinterX,scalePreviewVsPrinterY);			
			return scalePreviewVsPrinterMin;			
		}
		
		/**
		 * Adjust to uses the stored scale, falling back to 1% of normal size (0.01 times the DPI
		 * ratio) when it is zero; any other selection computes the fit-to-pages scale afresh.
		 */
		private float getUserScale() {			
			float userScale = adjustScale;
			if(buttonAdjustTo.getSelection()){
				if (userScale == 0f) {
					userScale = (float)0.01 *	getScaleScreenToPrinter(buttonAdjustTo.getDisplay());
				}
			}else{
				userScale = computeFitToPrinterPgScale();
			}
			return userScale;			
		}

		/**
		 * Largest scale at which the diagram fits in the combined printable area of the whole
		 * grid. E.g. portrait 2 x 1 pages of 4800 x 6400, trim width 200 and margins of 150: width
		 * 9600 - 500 = 9100 over a 1500-unit diagram gives 6.07, height 6400 - 300 = 6100 over 800
		 * units gives 7.63, so 6.07 is used.
		 */
		private float computeFitToPrinterPgScale(){
			float scale = 1f;
			//diagram size bound			
			DiagramController diagramController = new DiagramController(diagram, 2, 1f, null);
			diagram.invalidateBounds();
			float[] diagramBounds =	diagram.getElementsBounds(diagramController);	
			float diagramWidthPix = diagramBounds[2] - diagramBounds[0];
			float diagramHeightPix = diagramBounds[3] - diagramBounds[1];		
			
			Rectangle trim = getPrinter().computeTrim(0, 0, 0, 0);			
			// Each interior seam costs one full trim width or height; a single page has none.
			float allMarginTrimPixX = (totalColumns-1) > 0 ? (totalColumns-1)*trim.width : 0;
			float allMarginTrimPixY = (totalRows-1) > 0 ? (totalRows-1)*trim.height : 0;
						
			float marginXPix = getLeftMarginInPrinterPixel()  + getRightMarginInPrinterPixel()  + allMarginTrimPixX;
			float marginYPix = getTopMarginInPrinterPixel()  + getBottomMarginInPrinterPixel()   + allMarginTrimPixY;
			
			//scale parameter			
			float scaleX = 1f;
			float scaleY = 1f;
			//paper size information			
			Rectangle paperBound = getPrinter().getBounds();
			// Columns multiply the printer width in portrait but the printer height in landscape,
			// where the page is turned.
			if(buttonPortrait.getSelection()){
				paperBound.width = Math.round(paperBound.width*totalColumns);
				paperBound.height = Math.round(paperBound.height*totalRows);
			}else{
				paperBound.width = Math.round(paperBound.width*totalRows);
				paperBound.height = Math.round(paperBound.height*totalColumns);
			}			
			//Compute the scale to display the diagram.			
			if(buttonPortrait.getSelection()){
				scaleX = (paperBound.width - marginXPix)/diagramWidthPix;
				scaleY = (paperBound.height - marginYPix)/diagramHeightPix;				
			}else{
				//LANSCAPE orientation: <=> rotate the diagram for 90 degree
				scaleX = (paperBound.height- marginXPix)/diagramWidthPix;
				scaleY = (paperBound.width- marginYPix)/diagramHeightPix;				
			}
			// The smaller ratio keeps both dimensions inside the grid.
			scale = Math.min(scaleX, scaleY);
			
			diagramController.dispose();			
			return scale;
		}
		
		/**
		 * Printer pixels per screen pixel, using the smaller axis ratio, e.g. 600 / 96 = 6.25 on
		 * both axes.
		 */
		final float getScaleScreenToPrinter(Display display) {
			Point dpiScreen = display.getDPI();
			Point dpiPrinter = getPrinter().getDPI();
			return Math.min((1f * dpiPrinter.x / dpiScreen.x), (1f * dpiPrinter.y / dpiScreen.y));
		}
				
		/**
		 * The four trim getters turn the unprintable border of one side into inches; left is
		 * -trim.x over the horizontal DPI, e.g. 100 / 600 = 0.167 inch when trim.x is -100. The
		 * margin fields pass these values as their focus-out minimum.
		 */
		final float getLeftTrimInch() {
			Printer prn = DiagramPageSetup.getPrinter();
			Rectangle trim = prn.computeTrim(0, 0, 0, 0);			
			return (float)(-trim.x)/prn.getDPI().x;
		}

		final float getTopTrimInch() {
			Printer prn = DiagramPageSetup.getPrinter();
			Rectangle trim = prn.computeTrim(0, 0, 0, 0);			
			return (float)(-trim.y)/prn.getDPI().y;
		}

		final float getRightTrimInch(){
			Printer prn = DiagramPageSetup.getPrinter();
			Rectangle trim = prn.computeTrim(0, 0, 0, 0);			
			// The right trim is what remains of the total width after the left offset, trim.x +
			// trim.width.
			return (float)(trim.x + trim.width)/prn.getDPI().x;
		}
		
		final float getBottomTrimInch(){
			Printer prn = DiagramPageSetup.getPrinter();
			Rectangle trim = prn.computeTrim(0, 0, 0, 0);			
			return (float)(trim.y + trim.height)/prn.getDPI().y;
		}

		/**
		 * In landscape the page is turned, so left and right margins use the vertical DPI and top
		 * and bottom the horizontal DPI; e.g. 0.25 inch at 600 dpi is 150 printer pixels.
		 */
		private float getRightMarginInPrinterPixel() {			
			int dpi = ((orientation == PrinterData.PORTRAIT) ? DiagramPageSetup.getPrinter().getDPI().x : DiagramPageSetup.getPrinter().getDPI().y);
			return rightMargin*dpi;
		}
		
		private float getLeftMarginInPrinterPixel() {			
			int dpi = ((orientation == PrinterData.PORTRAIT) ? DiagramPageSetup.getPrinter().getDPI().x : DiagramPageSetup.getPrinter().getDPI().y);
			return leftMargin*dpi;
		}

		private float getTopMarginInPrinterPixel() {			
			int dpi = ((orientation == PrinterData.LANDSCAPE) ? DiagramPageSetup.getPrinter().getDPI().x : DiagramPageSetup.getPrinter().getDPI().y);
			return topMargin*dpi;
		}
		
		private float getBottomMarginInPrinterPixel() {			
			int dpi = ((orientation == PrinterData.LANDSCAPE) ? DiagramPageSetup.getPrinter().getDPI().x : DiagramPageSetup.getPrinter().getDPI().y);
			return bottomMargin*dpi;
		}
		
		/**
		 * Computes the preview rectangle, centred on the canvas. In grid mode it sizes one sheet
		 * so the whole grid fits within 95% of the canvas while keeping the printer's aspect
		 * ratio, then returns the grid's total size; in single-page mode it returns one sheet.
		 */
		private Rectangle getPreviewSheetBound(boolean isPortrait) {
			Rectangle canvasBound = canvasPreview.getBounds();
			int sheetH = 0;
			int sheetW = 0;
			Rectangle rc = DiagramPageSetup.getPrinter().getBounds();
			// Width over height of the printer bounds, e.g. 0.75 for 4800 x 6400; landscape sheets
			// apply it inverted, by swapping or by dividing.
			float paperXToYRate = (float)rc.width/rc.height;				
			if(previewPgNum == 0){ //Scale to fit CANVAS
				// First guess: the axis with more pages divides 95% of the shorter canvas side,
				// and the other dimension follows from the aspect ratio.
				float lengthMin = CANVAS_USAGE_RATIO * Math.min(canvasBound.width, canvasBound.height);			
				int rows = totalRows;
				int cols = totalColumns;
				
				//Initialize
				if(totalColumns > totalRows){
					sheetW = Math.round(lengthMin/totalColumns);
					sheetH = Math.round((float)sheetW/paperXToYRate);
				}else{
					sheetH = Math.round(lengthMin/totalRows);
					sheetW = Math.round((float)sheetH*paperXToYRate);
				}
				
				if(!isPortrait){
					int tmp = sheetH;
					sheetH = sheetW;
					sheetW = tmp;
				}
				
				//sheet optimization
				float limitW = canvasBound.width*CANVAS_USAGE_RATIO;
				float limitH = canvasBound.height*CANVAS_USAGE_RATIO;
				float dX = limitW - sheetW*cols;
				float dY = limitH -sheetH*rows;
				int sign, start, end, newW, newH;
				if (dX < dY) {
					sign = dX > 0 ? 1 : -1;
					start = (sign > 0) ? Math.abs(Math.round(dX)) : 0;
					end = (sign > 0) ? 0 : Math.abs(Math.round(dX));
					// Direction depends on sign: for +1, start counts down from the slack to 1;
					// for -1, it counts up from 0 to one below the slack.
					for (; sign*start > sign*end; start -= sign) {
						newW = sheetW + sign*start;
						newH = 0;
						if (isPortrait) {
							newH = Math.round((float)newW/paperXToYRate);
						} else {
							newH = Math.round((float)newW*paperXToYRate);
						}
						if(newH * rows <= limitH && newW * cols <= limitW){
							sheetH = newH;
							sheetW = newW;
							break;
						}
					}
				}else{
					sign = dY > 0 ? 1 : -1;
					start = (sign > 0) ? Math.abs(Math.round(dY)) : 0;
					end = (sign > 0) ? 0 : Math.abs(Math.round(dY));
					for (; sign*start > sign*end; start -= sign) {
						newH = sheetH + sign*start;
						newW = 0;
						if (isPortrait) {
							newW = Math.round((float)newH*paperXToYRate);
						} else {
							newW = Math.round((float)newH/paperXToYRate);
						}
						
						if(newH * rows <= limitH && newW*cols <=limitW){
							sheetH = newH;
							sheetW = newW;
							break;
						}
					}
				}
				// E.g. a 655 x 555 canvas with one portrait page at ratio 0.75: 0.95 x 555 =
				// 527.25 gives a 395 x 527 sheet, dY = 0.25 rounds to 0 so no step runs, and the
				// sheet is placed at (130, 14).
				int sheetX, sheetY;			
				sheetX = (canvasBound.width - sheetW*cols)/2;
				sheetY = (canvasBound.height - sheetH*rows)/2;
				return new Rectangle(sheetX, sheetY, sheetW*cols,sheetH*rows);
			} else { //Scale to fit PAPER: previewPgNum != 0
				// Portrait fills 95% of the canvas height; landscape fills 95% of its width, e.g.
				// round(0.95 x 655) = 622 wide and round(622 x 0.75) = 467 high.
				if(isPortrait){
					sheetH = Math.round(canvasBound.height * CANVAS_USAGE_RATIO);
					sheetW = Math.round((float)sheetH * paperXToYRate);
				}else{
					sheetW = Math.round(canvasBound.width * CANVAS_USAGE_RATIO);
					sheetH = Math.round((float)sheetW * paperXToYRate);
				}		
				
				int sheetX, sheetY;			
				sheetX = (canvasBound.width - sheetW)/2;
				sheetY = (canvasBound.height - sheetH)/2;
				return new Rectangle(sheetX, sheetY, sheetW, sheetH);
			}
		}
		
		/**
		 * Uses the current Portrait selection, so an orientation change shows on the next repaint.
		 */
		private Rectangle getPreviewSheetBound() {			
			return getPreviewSheetBound(buttonPortrait.getSelection());
		}

		/**
		 * Paper size in inches from the printer bounds and DPI, e.g. 6600 / 600 = 11.
		 */
		private float getPaperHeightInInch() {
			Printer prn = DiagramPageSetup.getPrinter();			
			return (float)prn.getBounds().height/prn.getDPI().y;
		}

		private float getPaperWidthInInch() {
			Printer prn = DiagramPageSetup.getPrinter();			
			return (float)prn.getBounds().width/prn.getDPI().x;
		}

		/**
		 * Builds every control on a fixed 963 x 601 form: a 270-pixel column of groups chained top
		 * to bottom on the left and the preview canvas beside it. The order of creation matters,
		 * because each group attaches to the one above and later groups read controls made
		 * earlier.
		 */
		public void createWidgets(Composite composite, IFactory factory) {
			final int offset = 10;			
			final int extraW = 4;//extra pixel
			final int extraH = 16;//extra pixel			
			int[] heights = new int[]{45, 60, 60, 50, 90};
			int w1 = 2*135;
			int previewW = 655;
			int previewH = 555;			
			int pageW = previewW + w1 + 3*offset + 2*extraW;
			int pageH = previewH + 2*offset + extraH + 10;//extra pixel
			
			pageSetupComposite = new Composite(composite, SWT.NONE);// Create Page Setup's/Dialog's panel
			FormLayout pageLayout = new FormLayout();
			pageSetupComposite.setLayout(pageLayout);
			GridData pageLayoutData = new GridData();
			pageLayoutData.widthHint = pageW;
			pageLayoutData.heightHint = pageH;
			pageSetupComposite.setLayoutData(pageLayoutData);
						
			//1. Orientation & Centering group
			createOrientationGroup(offset, (w1-offset)/2 - extraW, heights[0], pageW, pageH);
			createCenteringGroup(offset, (w1-offset)/2 - extraW, heights[0], pageW, pageH);
			
			//2. Margins group
			createMarginGroup(offset, w1, heights[1], pageW);
			
			//3. Scaling group
			createScalingGroup(offset, w1, heights[2], pageW);
			
			//4. Preview composite
			//Panel for the Diagram preview
			canvasPreview = new Canvas(pageSetupComposite, SWT.BORDER);
			FormLayout canvasPreviewLayout = new FormLayout();
			canvasPreview.setLayout(canvasPreviewLayout);
			FormData canvasPreviewFormData = new FormData();
			canvasPreviewFormData.width = previewW;
			canvasPreviewFormData.height = previewH;
			// The preview starts right of the left column, at 270 + 2 x 10 + 4 = 294 pixels.
			canvasPreviewFormData.left = new FormAttachment(0, pageW, w1+2*offset+extraW);
			canvasPreviewFormData.top = new FormAttachment(0, pageH, offset);		
			canvasPreview.setLayoutData(canvasPreviewFormData);
			//paint the Diagram preview canvas
			canvasPreview.addPaintListener(new PageSetupPreviewPainter(this));
			//4.1 (bottom) Show ...
			buttonShowAllPages = new Button(pageSetupComposite, SWT.RADIO);
			buttonShowAllPages.setText("Preview all");
			buttonShowAllPages.setSelection(true);
			FormData buttonShowAllPagesFormData = new FormData();
			buttonShowAllPagesFormData.left = new FormAttachment(0, pageW, w1+2*offset+extraW);
			buttonShowAllPagesFormData.top = new FormAttachment(canvasPreview, 7);		
			buttonShowAllPages.setLayoutData(buttonShowAllPagesFormData);
			buttonShowAllPages.addSelectionListener(new PageSetupShowAllPagesListener(this));
			buttonShowOnePage = new Button(pageSetupComposite, SWT.RADIO);
			buttonShowOnePage.setText("Preview page:");
			FormData buttonShowOnePageFormData = new FormData();
			buttonShowOnePageFormData.left = new FormAttachment(buttonShowAllPages, offset);
			buttonShowOnePageFormData.top = new FormAttachment(canvasPreview, 7);		
			buttonShowOnePage.setLayoutData(buttonShowOnePageFormData);
			buttonShowOnePage.addSelectionListener(new PageSetupShowOnePageListener(this));
			// The page spinner must exist before the information group, whose text computation
			// sets this spinner's maximum without a null check.
			spinnerPgNum = new Spinner(pageSetupComposite, SWT.BORDER|SWT.READ_ONLY);
			spinnerPgNum.setBackground(pageSetupComposite.getBackground());
			spinnerPgNum.setEnabled(buttonShowOnePage.getSelection());
			spinnerPgNum.setMinimum(1);
			// The initial maximum is the default grid size; updateTotalPagesToPrint resets it
			// whenever the grid is recomputed.
			spinnerPgNum.setMaximum(totalColumns*totalRows);
			spinnerPgNum.setIncrement(1);
			spinnerPgNum.setPageIncrement(1);
			FormData spinnerPgNumFormData = new FormData();
			spinnerPgNumFormData.width = 20;
			spinnerPgNumFormData.left = new FormAttachment(buttonShowOnePage, 0);
			spinnerPgNumFormData.top = new FormAttachment(canvasPreview, 5);
			spinnerPgNum.setLayoutData(spinnerPgNumFormData);
			spinnerPgNum.addSelectionListener(new PageSetupPreviewPageListener(this));		
			
			//6 PrintingInfo group
			createPrintingInfoGroup(offset, w1, heights[3], pageW);
			
			//5 Page range group 
			createPageRangeGroup(offset, w1, heights[4], pageW);
		}

		/**
		 * Page-range controls: the From and To spinners are enabled only when Page(s) is selected
		 * and are capped at the grid size; copies has a minimum of 1.
		 */
		private void createPageRangeGroup(final int offset, int groupW, int groupH, int pageW) {
			groupPageRange = new Group(pageSetupComposite, SWT.NONE);
			groupPageRange.setText("Page Range");
			FormLayout  groupPageRangeLayout = new FormLayout ();
			groupPageRange.setLayout(groupPageRangeLayout);
			FormData groupPageRangeFormData = new FormData();
			groupPageRangeFormData.width = groupW;
			groupPageRangeFormData.height = groupH;
			groupPageRangeFormData.left = new FormAttachment(0, pageW, offset);
			groupPageRangeFormData.top = new FormAttachment(groupInfo, offset);
			groupPageRange.setLayoutData(groupPageRangeFormData);
			
			buttonPrintAll = new Button(groupPageRange, SWT.RADIO);
			buttonPrintAll.setText("All");
			FormData buttonPrintAllFormData = new FormData();
			buttonPrintAllFormData.left = new FormAttachment(0, groupW, offset);
			buttonPrintAllFormData.top = new FormAttachment(0, groupH, 8);
			buttonPrintAll.setLayoutData(buttonPrintAllFormData);
			// All is selected while scope is ALL_PAGES, and Page(s) takes the opposite state.
			buttonPrintAll.setSelection(scope == PrinterData.ALL_PAGES);
			buttonPrintAll.addListener(SWT.Selection, new PageSetupPrintAllListener(this));
			
			buttonPageRange = new Button(groupPageRange, SWT.RADIO);
			buttonPageRange.setText("Page(s):");
			FormData buttonPageRangeFormData = new FormData();
			buttonPageRangeFormData.left = new FormAttachment(0, groupW, offset);
			buttonPageRangeFormData.top = new FormAttachment(buttonPrintAll, offset);
			buttonPageRange.setLayoutData(buttonPageRangeFormData);
			buttonPageRange.setSelection(!buttonPrintAll.getSelection());
			buttonPageRange.addListener(SWT.Selection, new PageSetupPrintPageRangeListener(this));
			labelStartPgNum = new Label(groupPageRange, SWT.LEFT);
			labelStartPgNum.setText("From ");
			FormData labelStartPgNumFormData = new FormData();					
			labelStartPgNumFormData.left = new FormAttachment(buttonPageRange, 5);
			labelStartPgNumFormData.top = new FormAttachment(buttonPrintAll, offset+1);
			labelStartPgNum.setLayoutData(labelStartPgNumFormData);
			spinnerStartPgNum = new Spinner(groupPageRange, SWT.BORDER|SWT.READ_ONLY);
			spinnerStartPgNum.setBackground(pageSetupComposite.getBackground());
			spinnerStartPgNum.setEnabled(buttonPageRange.getSelection());
			spinnerStartPgNum.setMinimum(1);
			spinnerStartPgNum.setMaximum(totalColumns*totalRows);
			spinnerStartPgNum.setIncrement(1);
			spinnerStartPgNum.setPageIncrement(1);
			FormData spinnerStartPgNumFormData = new FormData();
			spinnerStartPgNumFormData.width = 20;
			spinnerStartPgNumFormData.left = new FormAttachment(labelStartPgNum, 0);
			spinnerStartPgNumFormData.top = new FormAttachment(buttonPrintAll, offset-2);
			spinnerStartPgNum.setLayoutData(spinnerStartPgNumFormData);
			spinnerStartPgNum.addSelectionListener(new PageSetupStartPageListener(this));	
			labelEndPgNum = new Label(groupPageRange, SWT.LEFT);
			labelEndPgNum.setText("To ");
			FormData labelEndPgNumFormData = new FormData();					
			labelEndPgNumFormData.left = new FormAttachment(spinnerStartPgNum, 5);
			labelEndPgNumFormData.top = new FormAttachment(buttonPrintAll, offset+1);
			labelEndPgNum.setLayoutData(labelEndPgNumFormData);
			spinnerEndPgNum = new Spinner(groupPageRange, SWT.BORDER|SWT.READ_ONLY);
			spinnerEndPgNum.setBackground(pageSetupComposite.getBackground());
			spinnerEndPgNum.setEnabled(buttonPageRange.getSelection());
			spinnerEndPgNum.setMinimum(1);
			spinnerEndPgNum.setMaximum(totalColumns*totalRows);
			spinnerEndPgNum.setIncrement(1);
			spinnerEndPgNum.setPageIncrement(1);
			FormData spinnerEndPgNumFormData = new FormData();
			spinnerEndPgNumFormData.width = 20;
			spinnerEndPgNumFormData.left = new FormAttachment(labelEndPgNum, 0);
			spinnerEndPgNumFormData.top = new FormAttachment(buttonPrintAll, offset-2);
			spinnerEndPgNum.setLayoutData(spinnerEndPgNumFormData);
			spinnerEndPgNum.addSelectionListener(new PageSetupEndPageListener(this));
			//Copies 
			labelCopies = new Label(groupPageRange, SWT.LEFT);
			labelCopies.setText("Copies:");
			FormData labelCopiesFormData = new FormData();					
			labelCopiesFormData.left = new FormAttachment(0, groupW, offset);
			labelCopiesFormData.top = new FormAttachment(buttonPageRange, 2*offset);
			labelCopies.setLayoutData(labelCopiesFormData);
			spinnerCopies = new Spinner(groupPageRange, SWT.BORDER|SWT.READ_ONLY);
			spinnerCopies.setBackground(pageSetupComposite.getBackground());
			spinnerCopies.setMinimum(1);
			spinnerCopies.setIncrement(1);
			spinnerCopies.setPageIncrement(1);
			FormData spinnerCopiesFormData = new FormData();
			spinnerCopiesFormData.width = 20;
			spinnerCopiesFormData.left = new FormAttachment(labelCopies, 5);
			spinnerCopiesFormData.top = new FormAttachment(buttonPageRange, 2*(offset-2));
			spinnerCopies.setLayoutData(spinnerCopiesFormData);
			spinnerCopies.addSelectionListener(new PageSetupCopiesListener(this));
			//Collate
			buttonCollate = new Button(groupPageRange, SWT.CHECK);
			buttonCollate.setText("Collate");
			buttonCollate.setSelection(collate);
			FormData buttonCollateFormData = new FormData();
			buttonCollateFormData.left = new FormAttachment(spinnerCopies, offset);
			buttonCollateFormData.top = new FormAttachment(buttonPageRange, 2*offset);
			buttonCollate.setLayoutData(buttonCollateFormData);
			buttonCollate.addSelectionListener(new PageSetupCollateListener(this));							
		}

		/**
		 * Information group attached below the Scaling group; its label text is computed once
		 * here.
		 */
		private void createPrintingInfoGroup(final int offset, int groupW, int groupH, int pageW) {
			groupInfo = new Group(pageSetupComposite, SWT.NONE);
			groupInfo.setText("Information");
			FormLayout  groupPreviewLayout = new FormLayout ();
			groupInfo.setLayout(groupPreviewLayout);
			FormData grScaleFormData = new FormData();
			grScaleFormData.width = groupW;
			grScaleFormData.height = groupH;
			grScaleFormData.left = new FormAttachment(0, pageW, offset);
			grScaleFormData.top = new FormAttachment(groupScale, offset);
			groupInfo.setLayoutData(grScaleFormData);
			
			labelInfo = new Label(groupInfo, SWT.LEFT);
			labelInfo.setText(getPrintingInformation());
			FormData labelPaperSizeFormData = new FormData();
			labelPaperSizeFormData.width = groupW-2*offset;
			labelPaperSizeFormData.left = new FormAttachment(0, groupW, offset);
			labelPaperSizeFormData.top = new FormAttachment(0, groupH, 8);
			labelInfo.setLayoutData(labelPaperSizeFormData);	
		}
		
		/**
		 * Recomputes the page grid first so the total is current. The text lists the printer name,
		 * the paper size to two decimals, e.g. 8.50 x 11.00, and the total as columns x rows, e.g.
		 * Total pages: 6 (3 x 2).
		 */
		final String getPrintingInformation() {
			updateTotalPagesToPrint();
			String information = "Printer: " + getPrinter().getPrinterData().name +"\n";
			information += String.format("Paper size: %.2f x %.2f inches\n", getPaperWidthInInch(), getPaperHeightInInch());
			information += String.format("Total pages: %d (%d x %d)", totalRows*totalColumns, totalColumns, totalRows);
			return information;
		}

		/**
		 * Adjust to and Fit to are radio buttons, each with an enabling listener and a selection
		 * listener. The scale text allows decimals, while the page-count fields accept integers
		 * only; each passes 1 as the minimum to its focus-out listener.
		 */
		private void createScalingGroup(final int offset, int groupW, int groupH, int pageW) {
			groupScale = new Group(pageSetupComposite, SWT.NONE);
			groupScale.setText("Scaling");
			FormLayout grScaleLayout = new FormLayout();
			groupScale.setLayout(grScaleLayout);
			FormData grScaleFormData = new FormData();
			grScaleFormData.width = groupW;
			grScaleFormData.height = groupH;
			grScaleFormData.left = new FormAttachment(0, pageW, offset);
			grScaleFormData.top = new FormAttachment(groupMargin, offset);
			groupScale.setLayoutData(grScaleFormData);
			
			int contentW = 65;
			int textBoxW = 25;
			
			//RadioButton: Adjust to
			buttonAdjustTo = new Button(groupScale, SWT.RADIO);
			buttonAdjustTo.setText("Adjust to:");		
			FormData buttonAdjustToFormData = new FormData();			
			buttonAdjustToFormData.width = contentW;
			buttonAdjustToFormData.left = new FormAttachment(0, groupW, offset);
			buttonAdjustToFormData.top = new FormAttachment(0, groupH, 8);
			buttonAdjustTo.setLayoutData(buttonAdjustToFormData);
			buttonAdjustTo.addListener(SWT.Selection, new PageSetupAdjustToEnabler(this));
			// Adjust to starts selected because printMethod defaults to the custom-scale value.
			buttonAdjustTo.setSelection(printMethod == PRINT_METHOD_CUSTOM_SCALE);
			buttonAdjustTo.addSelectionListener(new PageSetupAdjustToListener(this));
		
			//TextField: scale value (enable when radio button Adjust To is Selection)
			textScaleValue = new Text(groupScale, SWT.SINGLE | SWT.BORDER);	
			FormData textScaleValueFormData = new FormData();
			textScaleValueFormData.width = textBoxW;
			textScaleValueFormData.left = new FormAttachment(buttonAdjustTo, 5);
			textScaleValueFormData.top = new FormAttachment(0, groupH, 5);
			textScaleValue.setLayoutData(textScaleValueFormData);
			textScaleValue.setText(String.valueOf(DEFAULT_USER_SCALE));
			// 100% normal size maps to the screen-to-printer DPI ratio, so the factor 100 / 100
			// leaves just that ratio, e.g. 6.25.
			adjustScale = (float)getScaleScreenToPrinter(textScaleValue.getDisplay())*DEFAULT_USER_SCALE/DEFAULT_USER_SCALE;
			textScaleValue.setTextLimit(5);//5 characters
			textScaleValue.addListener(SWT.Verify, createNumericTextVerifyListener(textScaleValue, false));
			textScaleValue.addListener(SWT.FocusOut, createNumericTextFocusOutListener(textScaleValue, "1"));			
			textScaleValue.addModifyListener(new PageSetupScaleValueListener(this));
			//Label: %Normal Size (enable when radio button Adjust To is Selection)
			labelScaleValue = new Label(groupScale, SWT.LEFT);
			labelScaleValue.setText("% normal size");
			FormData labelScaleValueFormData = new FormData();
			labelScaleValueFormData.width = 70;
			labelScaleValueFormData.left = new FormAttachment(textScaleValue, 5);
			labelScaleValueFormData.top = new FormAttachment(0, groupH, 8);
			labelScaleValue.setLayoutData(labelScaleValueFormData);
			
			//RaidioButton: Fit to
			buttonFitTo = new Button(groupScale, SWT.RADIO);
			buttonFitTo.setText("Fit to:");		
			FormData buttonFitToFormData = new FormData();
			buttonFitToFormData.width = contentW;
			buttonFitToFormData.left = new FormAttachment(0, groupW, offset);
			buttonFitToFormData.top = new FormAttachment(buttonAdjustTo, 6);
			buttonFitTo.setLayoutData(buttonFitToFormData);			
			buttonFitTo.addListener(SWT.Selection, new PageSetupFitToEnabler(this));
			buttonFitTo.addSelectionListener(new PageSetupFitToListener(this));
			
			//TextField: pages wide value (enable when radio button Fit To is Selection)
			textTotalColumns = new Text(groupScale, SWT.SINGLE | SWT.BORDER);
			FormData textTotalColumnsFormData = new FormData();
			textTotalColumnsFormData.width = textBoxW;
			textTotalColumnsFormData.left = new FormAttachment(buttonFitTo, 5);
			textTotalColumnsFormData.top = new FormAttachment(textScaleValue, 5);
			textTotalColumns.setLayoutData(textTotalColumnsFormData);
			textTotalColumns.setText("1");
			textTotalColumns.setTextLimit(5);
			textTotalColumns.addListener(SWT.Verify, createNumericTextVerifyListener(textTotalColumns, true));
			textTotalColumns.addListener(SWT.FocusOut, createNumericTextFocusOutListener(textTotalColumns, "1"));
			textTotalColumns.addModifyListener(new PageSetupTotalColumnsListener(this));
			//Label ... pages wide 
			labelFitToColsDsc = new Label(groupScale, SWT.LEFT);
			labelFitToColsDsc.setText("page(s) wide by");
			FormData labelFitToColsDscFormData = new FormData();
			labelFitToColsDscFormData.width = 77;
			labelFitToColsDscFormData.left = new FormAttachment(textTotalColumns, 5);
			labelFitToColsDscFormData.top = new FormAttachment(buttonAdjustTo, 8);
			labelFitToColsDsc.setLayoutData(labelFitToColsDscFormData);
			//TextField: ... tall value (enable when radio button Fit To is Selection)
			textTotalRows = new Text(groupScale, SWT.SINGLE | SWT.BORDER);
			FormData textTotalRowsFormData = new FormData();
			textTotalRowsFormData.width = textBoxW;
			textTotalRowsFormData.left = new FormAttachment(labelFitToColsDsc, 5);
			textTotalRowsFormData.top = new FormAttachment(textScaleValue, 5);
			textTotalRows.setLayoutData(textTotalRowsFormData);
			textTotalRows.setText("1");
			textTotalRows.setTextLimit(5);
			textTotalRows.addListener(SWT.Verify, createNumericTextVerifyListener(textTotalRows, true));
			textTotalRows.addListener(SWT.FocusOut, createNumericTextFocusOutListener(textTotalRows, "1"));
			textTotalRows.addModifyListener(new PageSetupTotalRowsListener(this));	
			//Label tall
			labelFitToRowsDsc = new Label(groupScale, SWT.LEFT);
			labelFitToRowsDsc.setText("tall");			
			FormData labelFitToRowsDscFormData = new FormData();
			labelFitToRowsDscFormData.width = 15;
			labelFitToRowsDscFormData.left = new FormAttachment(textTotalRows, 5);
			labelFitToRowsDscFormData.top = new FormAttachment(buttonAdjustTo, 8);
			labelFitToRowsDsc.setLayoutData(labelFitToRowsDscFormData);
			// The initial enabled state matches the initial selection: only the Adjust to controls
			// are active.
			textTotalRows.setEnabled(false);
			labelFitToRowsDsc.setEnabled(false);
			textTotalColumns.setEnabled(false);
			labelFitToColsDsc.setEnabled(false);
			textScaleValue.setEnabled(true);
			labelScaleValue.setEnabled(true);
		}	
		
		/**
		 * When Fit to is not selected, the grid is the fewest columns and rows whose combined
		 * printable area holds the scaled diagram; otherwise it is read from the text fields.
		 * Spinner maxima are then updated to the new page count.
		 */
		protected void updateTotalPagesToPrint(){						
			if(!buttonFitTo.getSelection()){
				float scale = getUserScale();
				DiagramController diagramController = new DiagramController(diagram, 2, 1f, null);
				diagram.invalidateBounds();
				float[] diagramBounds =	diagram.getElementsBounds(diagramController);	
				// Diagram size in printer pixels at the current scale.
				float diagramW = (diagramBounds[2] - diagramBounds[0])*scale;
				float diagramH = (diagramBounds[3] - diagramBounds[1])*scale;					
				
				Printer prn = getPrinter();
				Point dpi = prn.getDPI();
				Rectangle pgBound = prn.getBounds();
				Rectangle trim = prn.computeTrim(0, 0, 0, 0);				
				int trimWidth = orientation == PrinterData.PORTRAIT ? trim.width : trim.height;
				int trimHeight = orientation == PrinterData.PORTRAIT ? trim.height : trim.width;				
				// Margin sums use the horizontal and vertical DPI without regard to orientation.
				float marginX = (leftMargin + rightMargin)*dpi.x;
				float marginY = (topMargin + bottomMargin)*dpi.y;
				float pgW = (orientation == PrinterData.PORTRAIT ? pgBound.width : pgBound.height);
				float pgH = (orientation == PrinterData.PORTRAIT ? pgBound.height : pgBound.width);
				// smallest page count whose printable width (minus trims between pages) holds the diagram
				int columnCount = 1;
				while (true) {
					// E.g. pages 4800 wide, margins of 300, trim 200 and a 9000-pixel diagram: one
					// page gives 4500, two give 9600 - 300 - 200 = 9100, so 2 columns. Each extra
					// page adds pgW minus trimWidth, so the loop ends only while that difference
					// is positive.
					float w = columnCount*pgW - marginX;
					if(columnCount > 1) {
						w -= trimWidth*(columnCount-1);
					}
					if (w >= diagramW) {
						break;
					}
					columnCount++;
				}
				totalColumns = columnCount;
				
				// Rows are counted the same way with heights and vertical trim.
				int rowCount = 1;
				while (true) {
					float h = rowCount*pgH - marginY;
					if(rowCount > 1) {
						h -= trimHeight*(rowCount-1);
					}
					if (h >= diagramH) {
						break;
					}
					rowCount++;
				}
				totalRows = rowCount;
				
				diagramController.dispose();
			}else{
				// Fit to takes the counts from the text fields, where non-integer text counts as
				// 1.
				totalColumns = getNumberOfPageColumns();
				totalRows = getNumberOfPageRows();
			}
			// Keeps the preview page spinner within the new grid.
			spinnerPgNum.setMaximum(totalColumns*totalRows);
			// The range spinners are null during the first call from createWidgets, which runs
			// before the page-range group is built.
			if (spinnerStartPgNum != null && spinnerEndPgNum != null) {
				spinnerStartPgNum.setMaximum(totalColumns*totalRows);
				spinnerEndPgNum.setMaximum(totalColumns*totalRows);
			}
		}
		
		/**
		 * Margin fields start at 0.25 inch, allow up to 6 characters and accept decimals; each
		 * passes the trim of its own side in inches as the focus-out minimum and reports changes
		 * to a side-specific modify listener.
		 */
		private void createMarginGroup(final int offset, int groupW, int groupH, int pageW) {
			//Margins group
			groupMargin = new Group(pageSetupComposite, SWT.NONE);
			groupMargin.setText("Margins (Inches)");
			FormLayout grMarginLayout = new FormLayout();
			groupMargin.setLayout(grMarginLayout);
			FormData grMarginFormData = new FormData();
			grMarginFormData.width = groupW;
			grMarginFormData.height = groupH;
			grMarginFormData.left = new FormAttachment(0, pageW, offset);
			grMarginFormData.top = new FormAttachment(groupOrientation, offset);
			groupMargin.setLayoutData(grMarginFormData);
			
			//Margins group
			int contentW = 40;
			// "Left:" Label
			labelLeftMargin = new Label(groupMargin, SWT.LEFT);
			labelLeftMargin.setText("Left:");		
			FormData labelLeftMarginFormData = new FormData();			
			labelLeftMarginFormData.width = contentW;
			labelLeftMarginFormData.left = new FormAttachment(0, groupW, offset);
			labelLeftMarginFormData.top = new FormAttachment(0, groupH, offset+4);
			labelLeftMargin.setLayoutData(labelLeftMarginFormData);
			// "Left:" Text Field
			textLeftMargin = new Text(groupMargin, SWT.SINGLE | SWT.BORDER);
			FormData textLeftMarginFormData = new FormData();			
			textLeftMarginFormData.width = contentW;
			textLeftMarginFormData.left = new FormAttachment(labelLeftMargin, offset);
			textLeftMarginFormData.top = new FormAttachment(0, groupH, offset);
			textLeftMargin.setLayoutData(textLeftMarginFormData);
			textLeftMargin.setText("0.25");
			textLeftMargin.setTextLimit(6);//"88.88"
			textLeftMargin.addListener(SWT.Verify, createNumericTextVerifyListener(textLeftMargin, false));
			// getLeftTrimInch is the first printer access during createWidgets, so getPrinter may
			// create the printer here.
			textLeftMargin.addListener(SWT.FocusOut, createNumericTextFocusOutListener(textLeftMargin, String.valueOf(getLeftTrimInch())));
			textLeftMargin.addModifyListener(new PageSetupLeftMarginListener(this));
						
			// "Right:" Label
			labelRightMargin = new Label(groupMargin, SWT.LEFT);
			labelRightMargin.setText("Right:");
			FormData labelRightMarginFormData = new FormData();
			labelRightMarginFormData.width = contentW;
			labelRightMarginFormData.left = new FormAttachment(textLeftMargin, 2*offset);
			labelRightMarginFormData.top = new FormAttachment(0, groupH, offset+4);
			labelRightMargin.setLayoutData(labelRightMarginFormData);
			// "Right:" Text Field
			textRightMargin = new Text(groupMargin, SWT.SINGLE | SWT.BORDER);
			FormData textRightMarginFormData = new FormData();			
			textRightMarginFormData.width = contentW;
			textRightMarginFormData.left = new FormAttachment(labelRightMargin, offset);
			textRightMarginFormData.top = new FormAttachment(0, groupH, offset);
			textRightMargin.setLayoutData(textRightMarginFormData);
			textRightMargin.setText("0.25");			
			textRightMargin.setTextLimit(6);//"88.88"
			textRightMargin.addListener(SWT.Verify, createNumericTextVerifyListener(textRightMargin, false));
			textRightMargin.addListener(SWT.FocusOut, createNumericTextFocusOutListener(textRightMargin, String.valueOf(getRightTrimInch())));
			textRightMargin.addModifyListener(new PageSetupRightMarginListener(this));
									
			// "Top:" Label
			labelTopMargin = new Label(groupMargin, SWT.LEFT);
			labelTopMargin.setText("Top:");		
			FormData labelTopMarginFormData = new FormData();			
			labelTopMarginFormData.width = contentW;
			labelTopMarginFormData.left = new FormAttachment(0, groupW, offset);
			labelTopMarginFormData.top = new FormAttachment(labelLeftMargin, offset+4);
			labelTopMargin.setLayoutData(labelTopMarginFormData);
			// "Top:" TextField
			textTopMargin = new Text(groupMargin, SWT.SINGLE | SWT.BORDER);			
			FormData textTopMarginFormData = new FormData();			
			textTopMarginFormData.width = contentW;
			textTopMarginFormData.left = new FormAttachment(labelTopMargin, offset);
			textTopMarginFormData.top = new FormAttachment(textLeftMargin, offset);
			textTopMargin.setLayoutData(textTopMarginFormData);
			textTopMargin.setText("0.25");
			textTopMargin.setTextLimit(6);//"88.88"
			textTopMargin.addListener(SWT.Verify, createNumericTextVerifyListener(textTopMargin, false));
			textTopMargin.addListener(SWT.FocusOut, createNumericTextFocusOutListener(textTopMargin, String.valueOf(getTopTrimInch())));
			textTopMargin.addModifyListener(new PageSetupTopMarginListener(this));
						
			// "Bottom:" Label
			labelBottomMargin = new Label(groupMargin, SWT.LEFT);
			labelBottomMargin.setText("Bottom:");	
			FormData labelBottomMarginFormData = new FormData();
			labelBottomMarginFormData.width = contentW;
			labelBottomMarginFormData.left = new FormAttachment(textTopMargin, 2*offset);
			labelBottomMarginFormData.top = new FormAttachment(labelRightMargin, offset+4);
			labelBottomMargin.setLayoutData(labelBottomMarginFormData);
			// "Bottom:" TextField
			textBottomMargin = new Text(groupMargin, SWT.SINGLE | SWT.BORDER);			
			FormData textBottomMarginFormData = new FormData();			
			textBottomMarginFormData.width = contentW;
			textBottomMarginFormData.left = new FormAttachment(labelBottomMargin, offset);
			textBottomMarginFormData.top = new FormAttachment(textRightMargin, offset);
			textBottomMargin.setLayoutData(textBottomMarginFormData);
			textBottomMargin.setText("0.25");
			textBottomMargin.setTextLimit(6);//"88.88"
			textBottomMargin.addListener(SWT.Verify, createNumericTextVerifyListener(textBottomMargin, false));
			textBottomMargin.addListener(SWT.FocusOut, createNumericTextFocusOutListener(textBottomMargin, String.valueOf(getBottomTrimInch())));
			textBottomMargin.addModifyListener(new PageSetupBottomMarginListener(this));
		}

		/**
		 * Portrait is selected when orientation is PORTRAIT; Landscape gets no initial selection
		 * here.
		 */
		private void createOrientationGroup(final int offset, int groupW, int groupH, int pageW, int pageH) {
			groupOrientation = new Group(pageSetupComposite, SWT.NONE);
			groupOrientation.setText("Orientation");
			FormLayout grOrientationLayout = new FormLayout();
			groupOrientation.setLayout(grOrientationLayout);
			FormData grOrientationFormData = new FormData();
			grOrientationFormData.width = groupW;
			grOrientationFormData.height = groupH;
			grOrientationFormData.left = new FormAttachment(0, pageW, offset);
			grOrientationFormData.top = new FormAttachment(0, pageH, offset);
			groupOrientation.setLayoutData(grOrientationFormData);
			
			//Portrait & Landscape radioButton
			buttonPortrait = new Button(groupOrientation, SWT.RADIO);
			buttonPortrait.setText("Portrait");
			buttonPortrait.setSelection(orientation == PrinterData.PORTRAIT);
			FormData buttonPortraitFormData = new FormData();
			buttonPortraitFormData.left = new FormAttachment(0, groupW, offset);
			buttonPortraitFormData.top = new FormAttachment(0, groupH, 5);
			buttonPortrait.setLayoutData(buttonPortraitFormData);
			buttonPortrait.addSelectionListener(new PageSetupPortraitListener(this));
			buttonLandscape = new Button(groupOrientation, SWT.RADIO);
			buttonLandscape.setText("Landscape");
			FormData buttonLandscapeFormData = new FormData();
			buttonLandscapeFormData.left = new FormAttachment(0, groupW, offset);
			buttonLandscapeFormData.top = new FormAttachment(buttonPortrait, 5);
			buttonLandscape.setLayoutData(buttonLandscapeFormData);
			buttonLandscape.addSelectionListener(new PageSetupLandscapeListener(this));					
		}
		
		/**
		 * Placed right of the orientation group; both boxes start checked, matching the default
		 * centering fields.
		 */
		private void createCenteringGroup(final int offset, int groupW, int groupH, int pageW, int pageH) {
			groupCentering = new Group(pageSetupComposite, SWT.NONE);
			groupCentering.setText("Centering");
			FormLayout grCenteringLayout = new FormLayout();
			groupCentering.setLayout(grCenteringLayout);
			FormData grCenteringFormData = new FormData();
			grCenteringFormData.width = groupW;
			grCenteringFormData.height = groupH;
			grCenteringFormData.left = new FormAttachment(groupOrientation, offset+2);
			grCenteringFormData.top = new FormAttachment(0, pageH, offset);
			groupCentering.setLayoutData(grCenteringFormData);
			
			buttonHorizontal = new Button(groupCentering, SWT.CHECK);
			buttonHorizontal.setText("Horizontal");			
			buttonHorizontal.setSelection(DEFAULT_CENTERING);
			FormData buttonHorizontalFormData = new FormData();
			buttonHorizontalFormData.left = new FormAttachment(0, groupW, offset);
			buttonHorizontalFormData.top = new FormAttachment(0, groupH, 5);
			buttonHorizontal.setLayoutData(buttonHorizontalFormData);
			buttonHorizontal.addSelectionListener(new PageSetupHorizontalCenteringListener(this));
			buttonVertical = new Button(groupCentering, SWT.CHECK);
			buttonVertical.setText("Vertical");
			buttonVertical.setSelection(DEFAULT_CENTERING);
			FormData buttonVerticalFormData = new FormData();
			buttonVerticalFormData.left = new FormAttachment(0, groupW, offset);
			buttonVerticalFormData.top = new FormAttachment(buttonHorizontal, 5);
			buttonVertical.setLayoutData(buttonVerticalFormData);
			buttonVertical.addSelectionListener(new PageSetupVerticalCenteringListener(this));					
		}
				
		/**
		 * Wraps the text control and its minimum in a focus-out listener bound to this field.
		 */
		private Listener createNumericTextFocusOutListener(final Text textControl, final String minValue) {
			return new PageSetupNumericTextFocusOutListener(this, textControl, minValue);
		}
		
		private Listener createNumericTextVerifyListener(final Text textControl, final boolean isIntergerCheck) {
			return new PageSetupNumericTextVerifyListener(this, textControl, isIntergerCheck);
		}
		
		/**
		 * Parses with the default locale's format and treats the input as numeric only if parsing
		 * consumed every character. With the integer format, 1.5 stops at the separator at index 1
		 * of 3 and fails; 12a stops at index 2 and fails.
		 */
		final boolean isNumeric(boolean isIntergerOnly, String inputData) { 
			NumberFormat formatter = isIntergerOnly ? NumberFormat.getIntegerInstance(): NumberFormat.getInstance();
			ParsePosition pos = new ParsePosition(0);
			formatter.parse(inputData, pos);
			return (inputData.length() == pos.getIndex()) ? true : false;		   
		}

		/**
		 * Falls back to 1 column when the text is not an integer; rows below follow the same rule.
		 */
		final int getNumberOfPageColumns() {
			int cols = 1;
			try {
				cols = Integer.parseInt(textTotalColumns.getText());				
			} catch (NumberFormatException e) {
				cols = 1;
			}
			return cols;
		}

		final int getNumberOfPageRows() {
			int rows = 1;
			try {
				rows = Integer.parseInt(textTotalRows.getText());				
			} catch (NumberFormatException e) {
				rows = 1;
			}
			return rows;
		}

		/**
		 * Order is {rows, columns}.
		 */
		protected int[] getMatrixPrintPages() {
			return new int[] {totalRows, totalColumns};
		}

		protected int getOrientation() {
			return orientation;
		}

		protected int getPrintMethod() {
			return printMethod;
		}

		protected float getAdjustScale() {			
			return adjustScale;
		}

		protected float getLeftMarginInch() {			
			return leftMargin;
		}

		protected float getRightMarginInch() {			
			return rightMargin;
		}

		protected float getTopMarginInch() {			
			return topMargin;
		}

		protected float getBottomMarginInch() {			
			return bottomMargin;
		}

		/**
		 * Order is {vertical, horizontal}.
		 */
		protected boolean[] getCentering() {			
			return new boolean[]{verticalCentering, horizontalCentering};
		}

		public int getStartPgNumToPrint() {
			return startPgNumToPrint;
		}

		public int getEndPgNumToPrint() {
			return endPgNumToPrint;
		}

		/**
		 * PrinterData scope; updateSetupInfo copies the page range only when this equals
		 * PAGE_RANGE.
		 */
		public int getScope() {
			return scope;
		}

		public int getCopyCount() {
			return copyCount;
		}

		public boolean getCollate() {
			return collate;
		}
		
	}
}
