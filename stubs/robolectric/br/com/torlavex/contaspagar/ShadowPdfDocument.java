// Stand-in for the PDF renderer behind android.graphics.pdf.PdfDocument, which Robolectric lacks
// ("document is closed!"): each page's canvas records the text drawn on it, and writeTo writes those
// texts at their places and sizes as a real PDF through Apache PDFBox. Registered in robolectric.properties.
package br.com.torlavex.contaspagar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {

	private final List<PdfDocument.PageInfo> pageInfos = new ArrayList<PdfDocument.PageInfo>();
	private final List<List<Object[]>> pageTexts = new ArrayList<List<Object[]>>();

	@Implementation
	protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) throws Exception {
		final List<Object[]> texts = new ArrayList<Object[]>();
		Canvas canvas = new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(new Object[] { text, x, y, paint.getTextSize() });
			}
		};
		pageInfos.add(pageInfo);
		pageTexts.add(texts);
		Constructor<PdfDocument.Page> constructor = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
		constructor.setAccessible(true);
		return constructor.newInstance(canvas, pageInfo);
	}

	@Implementation
	protected void finishPage(PdfDocument.Page page) {
	}

	@Implementation
	protected void writeTo(OutputStream out) throws IOException {
		PDDocument pdf = new PDDocument();
		PDType1Font font = new PDType1Font(Standard14Fonts.FontName.COURIER);
		for (int i = 0; i < pageInfos.size(); i++) {
			PdfDocument.PageInfo info = pageInfos.get(i);
			PDPage page = new PDPage(new PDRectangle(info.getPageWidth(), info.getPageHeight()));
			pdf.addPage(page);
			PDPageContentStream content = new PDPageContentStream(pdf, page);
			for (Object[] text : pageTexts.get(i)) {
				content.beginText();
				content.setFont(font, (Float) text[3]);
				// Android counts y from the top of the page, PDF from the bottom
				content.newLineAtOffset((Float) text[1], info.getPageHeight() - (Float) text[2]);
				content.showText((String) text[0]);
				content.endText();
			}
			content.close();
		}
		pdf.save(out);
		pdf.close();
	}

	@Implementation
	protected void close() {
	}
}
