package com.calveria.autosar.diagram.commons;

import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.graphics.GC;
import com.calveria.swt.graphics.SWTGC;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Shell;

/**
 * Prints a diagram over a matrix of pages, using a scale either computed to fit the matrix, taken
 * from the page setup, or left at 1.
 */
public class DiagramPrinter {
	
	
	/**
	 * Open a page setup dialog to define how many copy to print and on how many pages to print the diagram
	 * Get the result of the dialog: nb of copies, nb of horizontal pages, nb of vertical pages
	 * Print the required number of copies to the required number of pages.
	 * 
	 * @param editingContext
	 * @param diagram
	 * @param diagramTitle
	 */
	public static void printDiagram(final EditingContext editingContext, final Diagram diagram, String diagramTitle) {
		// Open a page setup dialog
		Shell shell = editingContext.getControl().getShell();
		int returnCode = DiagramPageSetup.openPageSetupDialog(shell,diagram,editingContext);
		
		// Get the printer data defined by the user
		PrinterData printerData = DiagramPageSetup.getPageSetupData();
		// Return code 1 means the dialog was cancelled
		if (returnCode == 1 || printerData == null) {
			return;
		}
		
		// Compute the scale to fit the matrix of pages
		int[] matrixPrintPages = DiagramPageSetup.getMatrixPrintPages();
		int printMethod = DiagramPageSetup.getPrintMethod();
		// Any print method other than the two below prints at scale 1.
		float scale = 1;
		if (printMethod == DiagramPageSetup.PRINT_METHOD_FIT_TO_PAGES) {
			scale = computeScaleToFitPages(printerData, diagram, matrixPrintPages[0], matrixPrintPages[1]);
		}
		else if (printMethod == DiagramPageSetup.PRINT_METHOD_CUSTOM_SCALE) {
			scale = DiagramPageSetup.getCustomScale();
		}
		
		// Print the diagram
		printDiagramToPages(printerData, diagram, diagramTitle, matrixPrintPages[0], matrixPrintPages[1], scale);
	}
	
	/**
	 * Split the bounds of the diagram over a matrix of pages, optionally centered,
	 * and draw on each page the part of the scaled diagram it holds.
	 * 
	 * Finish the job and free the resources.
	 * 
	 * @param printerData
	 * @param diagram
	 * @param diagramTitle
	 * @param totalRows
	 * @param totalCols
	 * @param scale
	 */
	private static void printDiagramToPages(PrinterData printerData, Diagram diagram, String diagramTitle, int totalRows, int totalCols, float scale) {
		if (totalRows <= 0 || totalCols <= 0 || printerData == null) {
			return;
		}
		
		// Initialize the counters
		boolean collate = printerData.collate;
		int copies = printerData.copyCount;
		// As we print a matrix of pages, we must manage collate/simple copy ourselves
		printerData.copyCount = 1;
		printerData.collate = true;
		// Create a printer
		Printer printer = new Printer(printerData);
		// A context for the diagram which must not evolve when changing the sheet
		DiagramController diagramController = new DiagramController(diagram, 2, 1, null);
		// The logical bounds should be up to date
		diagram.invalidateBounds();
		// Bounds of the diagram in logical units
		float[] diagramBounds = diagram.getElementsBounds(diagramController);
		// Size of the page in device units
		Rectangle bounds = printer.getBounds();
		// A zero-sized trim gives the unprintable border around the page; trim.x and trim.y are
		// its offsets from the printable origin.
		Rectangle trim = printer.computeTrim(0,0,0,0);
		Point dpi = printer.getDPI();
		// Compute in printer's device units the page margins
		float[] margins = DiagramPageSetup.getMargins();
		// Margins are in inches and multiplied by dots per inch; 0.5 at 600 dpi gives 300 device
		// units. The order is left, top, right, bottom.
		float leftMarginPix = margins[0] * dpi.x;
		float rightMarginPix = margins[2] * dpi.x;
		float topMarginPix = margins[1] * dpi.y;
		float bottomMarginPix = margins[3] * dpi.y;
		
		// Printable size in logical units of the first, middle and last page of a row or column.
		// With a single page, both margins apply to it.
		//
		// columns:
		float midPartMarginW = totalCols != 1 ? trim.width : leftMarginPix + rightMarginPix;
		float midPartW = (bounds.width - midPartMarginW) / scale;
		// The first column keeps the left margin and loses the trim on its far side. The last
		// column keeps the right margin. Middle columns only lose the trim.
		float leftEdgePartMarginW = totalCols != 1 ? leftMarginPix + (trim.x + trim.width): leftMarginPix + rightMarginPix;
		float leftEdgePartW = (bounds.width - leftEdgePartMarginW) / scale;
		float rightEdgePartMarginW = totalCols != 1 ? rightMarginPix - trim.x: leftMarginPix + rightMarginPix;
		float rightEdgePartW = (bounds.width - rightEdgePartMarginW) / scale;
		
		// rows:
		float midPartMarginH = totalRows != 1 ? trim.height : topMarginPix + bottomMarginPix;
		float midPartH = (bounds.height - midPartMarginH) / scale;
		float topEdgePartMarginH = totalRows != 1 ? topMarginPix + (trim.y + trim.height) : topMarginPix + bottomMarginPix;
		float topEdgePartH = (bounds.height - topEdgePartMarginH) / scale;
		float bottomEdgePartMarginH = totalRows != 1 ? bottomMarginPix - trim.y: topMarginPix + bottomMarginPix;
		float bottomEdgePartH = (bounds.height - bottomEdgePartMarginH) / scale;
		
		// Compute the list of (absciss/logical) values of the 
		// frontiere that divide elements on different pages
		// segPointX[col],segPointY[row] to 
		// segPointX[col+1], segPointY[row+1] is the displayable
		// window of the logical/diagram area
		float[] segPointX = computeSegmentPoints(totalCols, diagramBounds[0], diagramBounds[2],
				midPartW, leftEdgePartW, rightEdgePartW);
		float[] segPointY = computeSegmentPoints(totalRows, diagramBounds[1], diagramBounds[3],
				midPartH, topEdgePartH, bottomEdgePartH);
		
		// Test if centering is requested to shift the origin of the printed diagram
		float dx = 0; if (DiagramPageSetup.getCentering()[1]) {
			// Centering example: 2 columns of width 1000, trim width 50 and margins of 100 each
			// leave 2000 - 50 - 200 = 1750. A diagram 500 wide at scale 2 takes 1000, so dx = 375.
			float allMarginTrimPixX = totalCols - 1 > 0 ? (totalCols - 1) * trim.width : 0;
			float allPageW = bounds.width * totalCols;
			allPageW = allPageW - allMarginTrimPixX - leftMarginPix - rightMarginPix;
			float diagramBoundW = diagramBounds[2] - diagramBounds[0]; 
			dx = (allPageW - diagramBoundW * scale) / 2;
		}
		float dy = 0; if (DiagramPageSetup.getCentering()[0]) {
			float allMarginTrimPixY = totalRows - 1 > 0 ? (totalRows - 1) * trim.height : 0;
			float allPageH = bounds.height * totalRows;
			allPageH = allPageH - allMarginTrimPixY - topMarginPix - bottomMarginPix;
			float diagramBoundH = diagramBounds[3] - diagramBounds[1];
			dy = (allPageH - diagramBoundH * scale) / 2;
		}
		
		// Begin printing
		if (printer.startJob(diagramTitle)) {
			GC gc = new SWTGC(new org.eclipse.swt.graphics.GC(printer)); // a printer GC can be had once the job is started (GTK)
			int pagesPerDiagram = totalRows * totalCols;
			int startPgNum = 0;
			int endPgNum = pagesPerDiagram;
			if (printerData.scope == PrinterData.PAGE_RANGE) {
				// The dialog's page numbers are 1-based and endPage is inclusive. They become a
				// 0-based start and an exclusive end.
				startPgNum = printerData.startPage - 1;
				endPgNum = printerData.endPage;
			}
			for (int copyNum = 1; copyNum <= copies; copyNum++) {
				for (int partNum = startPgNum; partNum < endPgNum; partNum++) {
					// Uncollated: each page is repeated copies times in a single pass, and the
					// outer loop stops after one round. Collated: the whole range is printed once
					// per copy.
					int totalCollate = (collate)? 1 : copies;
					for (int copyCollate = 1; copyCollate <= totalCollate; copyCollate++) {
						if (printer.startPage()) {
							// Column and row of the page in the matrix of pages
							int col = partNum % totalCols;
							int row = partNum / totalCols;
							// First, calculate the coordinates of the origin of the transformed diagram
							float mediumOriginX = 0;
							float mediumOriginY = 0;
							// A single page is placed by its own left and top margins, as are the
							// first row and column of a matrix.
							if (totalCols * totalRows != 1) {
								if (col == 0) {
									mediumOriginX = leftMarginPix;
								}
								else if (col == totalCols - 1) {
									mediumOriginX  = -trim.x;
								}
								else {
									mediumOriginX = -trim.x;
								}
								if (row == 0) {
									mediumOriginY = topMarginPix;
								}
								else if (row == totalRows - 1) {
									mediumOriginY = -trim.y;
								}
								else {
									mediumOriginY = -trim.y;
								}
							}
							else {
								mediumOriginX = leftMarginPix;
								mediumOriginY = topMarginPix;
							}
							// Adding trim back cancels the -trim offsets of middle pages, so their
							// origin is just the centering shift.
							float[] mediumOrigin = new float[] {
									mediumOriginX + trim.x + dx, mediumOriginY + trim.y + dy
							};
							// An underlying transformation defines the "displayable window" of the diagram <u>for each page</u>
							float[] diagramPartBounds = new float[] {
									segPointX[col], segPointY[row], segPointX[col + 1], segPointY[row + 1]
							};
							diagramController.setScaleWindowAndMediumOrigin(scale, diagramPartBounds, mediumOrigin);
							diagramController.initializeGcTransform(gc);
							diagram.initializeGc(gc, diagramController);
							for (Element element : new java.util.ArrayList<Element>(diagram.getElements())) { // displaying may add elements
								// Resetting the GC before each element keeps one element's drawing
								// state from leaking into the next.
								diagram.resetGc(gc, diagramController);
								element.display(gc, diagramController);
							}
							printer.endPage();
						}
					}
				}
				if (!collate) {
					break;
				}
			}
			printer.endJob();
			gc.dispose();
		}
		// Runs whether or not the job started, so the controller and printer are always released.
		diagramController.dispose();
		printer.dispose();
	}
	
	/**
	 * Compute the scale that makes the diagram fit on the given matrix of pages.
	 * @param printerData
	 * @param diagram
	 * @param rows
	 * @param cols
	 * @return the scale, or 0 if the arguments are invalid
	 */
	private static float computeScaleToFitPages(PrinterData printerData, Diagram diagram, int rows, int cols) {
		// Returning 0 here makes the caller print at scale 0.
		if (rows <= 0 || cols <= 0  || printerData == null) {
			return 0;
		}
		// Create a printer
		Printer printer = new Printer(printerData);
		
		// Size of the page in device units
		Rectangle bounds = printer.getBounds();
		Rectangle trim = printer.computeTrim(0,0,0,0);
		Point dpi = printer.getDPI();
		DiagramController diagramController = new DiagramController(diagram, 2, 1, null);
		// The logical bounds should be up to date
		diagram.invalidateBounds();
		// Bounds of the diagram in logical units
		float[] diagramBounds = diagram.getElementsBounds(diagramController);
		
		// Compute in printer's device units the page margins
		float[] margins = DiagramPageSetup.getMargins();
		float leftMarginPix = margins[0] * dpi.x;
		float rightMarginPix = margins[2] * dpi.x;
		float topMarginPix = margins[1] * dpi.y;
		float bottomMarginPix = margins[3] * dpi.y;

		
		// Space bounds of border between pages:
		float allMarginTrimPixX = cols - 1 > 0 ? (cols - 1) * trim.width : 0;
		float allMarginTrimPixY = rows - 1 > 0 ? (rows - 1) * trim.height : 0;
		// Total Page MarginLeft+Right+Top+Bottom in printer's device units
		float allMarginPixX = (leftMarginPix + rightMarginPix) + allMarginTrimPixX;
		float allMarginPixY = (topMarginPix + bottomMarginPix) + allMarginTrimPixY;
		// Total allAvailablePagesWidthPix
		float allAvailablePagesWidthPix = bounds.width * cols - allMarginPixX;
		float allAvailablePagesHeightPix = bounds.height * rows - allMarginPixY;
		// Common Scale For X and Y
		float commonScaleX = allAvailablePagesWidthPix / (diagramBounds[2] - diagramBounds[0]);
		float commonScaleY = allAvailablePagesHeightPix / (diagramBounds[3] - diagramBounds[1]);
		// The smaller scale is used so the diagram fits in both directions.
		float commonScale = Math.min(commonScaleX, commonScaleY);
		diagramController.dispose();
		printer.dispose();
		return commonScale;
	}
	
	/**
	 * Split the range from startPoint to endPoint into totalParts parts:
	 * a first part, middle parts and a last part of the given sizes.
	 * 
	 * @param totalParts
	 * @param startPoint
	 * @param endPoint
	 * @param midPartSize
	 * @param leftTopEdgePartSize
	 * @param rightBottomEdgePartSize
	 * @return the totalParts + 1 boundary points, or null if totalParts is less than 1
	 */
	protected static float[] computeSegmentPoints(int totalParts, float startPoint, float endPoint,
			float midPartSize, float leftTopEdgePartSize, float rightBottomEdgePartSize) {
		if (totalParts < 1) {
			return null;
		}
		// A single part spans the whole range exactly, and the given part sizes are ignored.
		if (totalParts == 1) {
			return new float[] {
					startPoint, endPoint
			};
		}
		// There are at least 2 parts => 3 points
		float[] segPoint = new float[totalParts + 1];
		segPoint[0] = startPoint;
		// Example with 3 parts from 0, edge sizes 100 and middle size 80: 0, 100, 180, 280.
		segPoint[1] = segPoint[0] + leftTopEdgePartSize;
		for (int i = 2; i < totalParts; i++) {
			segPoint[i] = segPoint[i - 1] + midPartSize;
		}
		// The last point comes from the part sizes, not from endPoint, so it may end past or short
		// of the range.
		segPoint[totalParts] = segPoint[totalParts - 1] + rightBottomEdgePartSize;
		return segPoint;
	}
}
