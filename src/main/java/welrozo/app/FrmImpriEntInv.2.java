package welrozo.app;

import android.app.Activity;
import android.widget.Toast;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import welrozo.bbdd.GestorTmpImpInv;
import welrozo.beans.Agente;
import welrozo.beans.MdShared;

public class FrmImpriEntInv extends Activity {

	// Controles y Variables Globales
	// ---------------------------
	private Agente oAgente;
	/**
	 * These settings are static, so all instances of this activity share them.
	 */
	private static String pcIRes;
	private static String pcIAgr;
	private static String pcIUnd;
	private static String pcITar;
	private static String pcIImp;
	private static String pcIDes;
	private static String pcIExi;
	private static String pcICod;
	private static String pcNomFichero;
	private String pcWTITU = "";
	private String pcNomFac;
	private String pcNomLogo;
	/**
	 * This is the number of printed fields, from 1 to 8. It sets how many columns LINEAPDF and
	 * TituLin build.
	 */
	public int piNumCamposMinimo = 0;
	private GestorTmpImpInv gestorIMP;
	private boolean plSD;
	// variables de columnas
	private int[] piWLIN = new int[50];
	private int piUSUCod;
	private boolean plUSUImpPress;
	private Font arial15;
	private Font arialSmall;
	private Font arial;
	private String[] listaCampos = new String[9];

	/**
	 * Builds one page header: the document block on top, then the column title row.
	 */
	private Element CABPDF(int ipag) {
		PdfPTable oTabPdf = new PdfPTable(1);
		oTabPdf.setWidthPercentage(100);
		oTabPdf.getDefaultCell().setBorderWidth(0.5f);

		Element oTabPer = null;
		oTabPer = (Element) TipoDocu(ipag);
		PdfPCell oCelPer = createCell(1, 1);
		oCelPer.addElement(oTabPer);
		oTabPdf.addCell(oCelPer);

		// '--- Línea de títulos de columna
		PdfPTable oTabTmp = (PdfPTable) TituLin();
		oCelPer = new PdfPCell(oTabTmp);
		oCelPer.setColspan(2);
		oCelPer.setBorderWidth(0.3f);
		oTabPdf.addCell(oCelPer);

		return oTabPdf;
	}

	private Element LINEAPDF(String campo1, String campo2, String campo3,
			String campo4, String campo5, String campo6, String campo7,
			String campo8) {

		PdfPCell oCel = null;
		float[] widths = { 9f, 35f, 6f };
		// The number of widths must equal the number of cells added below, so each call fills
		// exactly one table row. With 1 to 3 fields the row has three columns, and each value from
		// 4 to 8 adds one column.
		switch (this.piNumCamposMinimo) {
		case 1:
			widths = new float[] { 9f, 35f, 6f };
			break;
		case 2:
			widths = new float[] { 9f, 35f, 6f };
			break;
		case 3:
			widths = new float[] { 9f, 35f, 6f };
			break;
		case 4:
			widths = new float[] { 9f, 35f, 6f, 16f };
			break;
		case 5:
			widths = new float[] { 9f, 35f, 6f, 16f, 6f };
			break;
		case 6:
			widths = new float[] { 9f, 35f, 6f, 16f, 6f, 6f };
			break;
		case 7:
			widths = new float[] { 9f, 35f, 6f, 16f, 6f, 6f, 6f };
			break;
		case 8:
			widths = new float[] { 9f, 35f, 6f, 16f, 6f, 6f, 6f, 6f };

			break;

		}

		PdfPTable oTab = new PdfPTable(widths);
		oTab.setWidthPercentage(100);

		oCel = new PdfPCell(new Paragraph(campo1, arial));
		oCel.setBorderWidth(0);
		oCel.setBorderWidthLeft(0);
		oCel.setBorderWidthRight(0);
		oCel.setBorderWidthTop(0);
		oCel.setBorderWidthBottom(0);
		oCel.setHorizontalAlignment(Element.ALIGN_RIGHT);
		oTab.addCell(oCel);

		oCel = new PdfPCell(new Paragraph(campo2, arial));
		oCel.setBorderWidth(0);
		oCel.setBorderWidthLeft(0);
		oCel.setBorderWidthRight(0);
		oCel.setBorderWidthTop(0);
		oCel.setBorderWidthBottom(0);
		oCel.setHorizontalAlignment(Element.ALIGN_LEFT);
		oTab.addCell(oCel);

		oCel = new PdfPCell(new Paragraph(campo3, arial));
		oCel.setBorderWidth(0);
		oCel.setBorderWidthLeft(0);
		oCel.setBorderWidthRight(0);
		oCel.setBorderWidthTop(0);
		oCel.setBorderWidthBottom(0);
		oCel.setHorizontalAlignment(Element.ALIGN_RIGHT);
		oTab.addCell(oCel);

		if (this.piNumCamposMinimo >= 4) {
			oCel = new PdfPCell(new Paragraph(campo4, arial));
			oCel.setBorderWidth(0);
			oCel.setBorderWidthLeft(0);
			oCel.setBorderWidthRight(0);
			oCel.setBorderWidthTop(0);
			oCel.setBorderWidthBottom(0);
			oCel.setHorizontalAlignment(Element.ALIGN_LEFT);
			oTab.addCell(oCel);
		}
		if (this.piNumCamposMinimo >= 5) {

			oCel = new PdfPCell(new Paragraph(campo5, arial));
			oCel.setBorderWidth(0);
			oCel.setBorderWidthLeft(0);
			oCel.setBorderWidthRight(0);
			oCel.setBorderWidthTop(0);
			oCel.setBorderWidthBottom(0);
			oCel.setHorizontalAlignment(Element.ALIGN_RIGHT);
			oTab.addCell(oCel);
		}
		if (this.piNumCamposMinimo >= 6) {
			oCel = new PdfPCell(new Paragraph(campo6, arial));
			oCel.setBorderWidth(0);
			oCel.setBorderWidthLeft(0);
			oCel.setBorderWidthRight(0);
			oCel.setBorderWidthTop(0);
			oCel.setBorderWidthBottom(0);
			oCel.setHorizontalAlignment(Element.ALIGN_RIGHT);
			oTab.addCell(oCel);
		}
		if (this.piNumCamposMinimo >= 7) {
			Image im = null;
			try {
				// Column 7 is looked up as an image file named by campo7 in the Pictures folder. A
				// load failure is only printed, and im stays null.
				File folder = new File(getExternalFilesDir(null)
						+ "/MiBaseDeDatos/Pictures/");
				String pcNomImagen = folder.getAbsolutePath() + "/" + campo7;
				im = Image.getInstance(pcNomImagen);
			} catch (BadElementException e1) {
				e1.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (im != null) {
				oCel.addElement(new Chunk(im, 5f, -5f));
			} else {
				// When no image can be loaded, the column shows campo7 as plain text.
				oCel = new PdfPCell(new Paragraph(campo7, arial));
				oCel.setBorderWidth(0);
				oCel.setBorderWidthLeft(0);
				oCel.setBorderWidthRight(0);
				oCel.setBorderWidthTop(0);
				oCel.setBorderWidthBottom(0);
				oCel.setHorizontalAlignment(Element.ALIGN_RIGHT);
			}
			oTab.addCell(oCel);
		}
		if (this.piNumCamposMinimo >= 8) {
			oCel = new PdfPCell(new Paragraph(campo8, arial));
			oCel.setBorderWidth(0);
			oCel.setBorderWidthLeft(0);
			oCel.setBorderWidthRight(0);
			oCel.setBorderWidthTop(0);
			oCel.setBorderWidthBottom(0);
			oCel.setHorizontalAlignment(Element.ALIGN_RIGHT);
			oTab.addCell(oCel);
		}
		return oTab;

	}

	private Element TipoDocu(int ipag) {

		PdfPTable oSec = new PdfPTable(1);
		oSec.setWidthPercentage(100);
		PdfPCell oCel = new PdfPCell(new Paragraph("Tipo documento",
				this.arialSmall));
		oCel.setPadding(2);
		oCel.setGrayFill(0.85f);
		oCel.setBorderWidth(0.3f);
		oSec.addCell(oCel);

		oCel = new PdfPCell();
		oCel.setBorderWidth(0.3f);
		// The header block has a fixed height of 72 points, so longer text is not given extra
		// room.
		oCel.setFixedHeight(72);

		// datos de listado
		String cLin1 = "Listado de Entrada Inventario del " + getFechaActual();
		// "%3d" right-aligns the agent code in three places, so 7 prints as "  7". oAgente must be
		// set before a page is built.
		String cLin2 = "Agente: "
				+ String.format(Locale.getDefault(), "%3d",
						this.oAgente.getCodigo()) + " - "
				+ this.oAgente.getNom();
		// The agent line is padded to 195 characters.
		cLin2 = MdShared.RPAD(cLin2, 195);

		String cLin3 = "Página: "
				+ String.format(Locale.getDefault(), "%3d", ipag);

		Paragraph olin = new Paragraph();
		olin.add(new Phrase(cLin1 + "\n", this.arial15));
		olin.add(new Phrase(cLin2 + "\n", this.arial));
		olin.add(new Phrase(cLin3 + "\n", this.arial));
		oCel.addElement(olin);
		oSec.addCell(oCel);
		return oSec;
	}

	private Element TituLin() {
		PdfPCell oCel;

		float[] widths = { 9f, 35f, 6f };
		switch (this.piNumCamposMinimo) {
		case 1:
			widths = new float[] { 9f, 35f, 6f };
			break;
		case 2:
			widths = new float[] { 9f, 35f, 6f };
			break;
		case 3:
			widths = new float[] { 9f, 35f, 6f };
			break;
		case 4:
			widths = new float[] { 9f, 35f, 6f, 16f };
			break;
		case 5:
			widths = new float[] { 9f, 35f, 6f, 16f, 6f };
			break;
		case 6:
			widths = new float[] { 9f, 35f, 6f, 16f, 6f, 6f };
			break;
		case 7:
			widths = new float[] { 9f, 35f, 6f, 16f, 6f, 6f, 6f };
			break;
		case 8:
			widths = new float[] { 9f, 35f, 6f, 16f, 6f, 6f, 6f, 6f };

			break;

		}

		PdfPTable oTab = new PdfPTable(widths);
		oTab.setWidthPercentage(100);

		oCel = new PdfPCell(new Paragraph(this.listaCampos[1],
				this.arialSmall));
		oCel.setPadding(2);
		oCel.setBorderWidth(0.3f);
		oCel.setGrayFill(0.85f);
		oCel.setVerticalAlignment(Element.ALIGN_BOTTOM);
		oCel.setHorizontalAlignment(Element.ALIGN_RIGHT);
		oTab.addCell(oCel);

		oCel = new PdfPCell(new Paragraph(this.listaCampos[2],
				this.arialSmall));
		oCel.setPadding(2);
		oCel.setBorderWidth(0.3f);
		oCel.setGrayFill(0.85f);
		oCel.setVerticalAlignment(Element.ALIGN_BOTTOM);
		oCel.setHorizontalAlignment(Element.ALIGN_LEFT);
		oTab.addCell(oCel);

		oCel = new PdfPCell(new Paragraph(this.listaCampos[3],
				this.arialSmall));
		oCel.setPadding(2);
		oCel.setBorderWidth(0.3f);
		oCel.setGrayFill(0.85f);
		oCel.setVerticalAlignment(Element.ALIGN_BOTTOM);
		oCel.setHorizontalAlignment(Element.ALIGN_RIGHT);
		oTab.addCell(oCel);

		oCel = new PdfPCell(new Paragraph(this.listaCampos[4],
				this.arialSmall));
		oCel.setPadding(2);
		oCel.setBorderWidth(0.3f);
		oCel.setGrayFill(0.85f);
		oCel.setVerticalAlignment(Element.ALIGN_BOTTOM);
		oCel.setHorizontalAlignment(Element.ALIGN_LEFT);
		oTab.addCell(oCel);

		// Headers 1 to 4 are always written. From 5 up to piNumCamposMinimo, each non-empty name
		// adds one header. listaCampos has 9 slots, so the largest usable index is 8, and slot 0
		// is never read.
		for (int i = 5; i <= this.piNumCamposMinimo; i++) {
			if (!this.listaCampos[i].equals("")) {
				oCel = new PdfPCell(new Paragraph(this.listaCampos[i],
						this.arialSmall));
				oCel.setPadding(2);
				oCel.setBorderWidth(0.3f);
				oCel.setGrayFill(0.85f);
				oCel.setVerticalAlignment(Element.ALIGN_BOTTOM);
				oCel.setHorizontalAlignment(Element.ALIGN_RIGHT);
				oTab.addCell(oCel);
			}
		}

		return oTab;
	}

	private Element PIEPDF(String campo1, String campo2, String campo3,
			String campo4, String campo5, String campo6, String campo7,
			String campo8) {

		PdfPCell oCel = null;
		PdfPTable oTab = new PdfPTable(1);
		oTab.setWidthPercentage(100);
		// Only campo1 is printed. The footer is a single right-aligned cell.
		oCel = new PdfPCell(new Paragraph(campo1, arial));
		oCel.setBorderWidth(0);
		oCel.setBorderWidthLeft(0);
		oCel.setBorderWidthRight(0);
		oCel.setBorderWidthTop(0);
		oCel.setBorderWidthBottom(0);
		oCel.setHorizontalAlignment(Element.ALIGN_RIGHT);

		oTab.addCell(oCel);
		return oTab;
	}

	// Utilidad
	// ----------------------
	private PdfPCell createCell(int colspan, int rowspan) {
		// Zero padding lets a nested table fill the whole cell.
		PdfPCell oCell = new PdfPCell();
		oCell.setPadding(0);
		oCell.setBorderWidth(0.3f);
		oCell.setColspan(colspan);
		oCell.setRowspan(rowspan);
		return oCell;
	}

	private boolean CargaPath() {

		pcNomFichero.trim();
		String pcNomFich;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd",
					Locale.getDefault());
			Date date = new Date();

			// The file name is the trimmed pcNomFichero, a hyphen, and the current date as
			// yyyy_MM_dd. Without a date, only the trimmed name is used.
			pcNomFich = pcNomFichero.trim() + "-" + format.format(date);

		} catch (Exception e) {
			pcNomFich = pcNomFichero.trim();
		}
		boolean lRes = false;
		try {

			// plSD picks the app's external files folder. Otherwise the PDF goes into the app's
			// databases folder next to its files directory.
			if (plSD) {

				File folder = new File(getExternalFilesDir(null)
						+ "/MiBaseDeDatos/");

				if (!folder.exists()) {
					System.out.println("creando directorio: MiBaseDeDatos");
					// mkdirs creates any missing parent folders. The databases branch uses mkdir,
					// which creates one level only.
					folder.mkdirs();

				}
				this.pcNomFac = folder.getAbsolutePath() + "/" + pcNomFich
						+ ".pdf";
				this.pcNomLogo = folder.getAbsolutePath() + "/logo.jpg";

				lRes = true;
			} else {
				File folder = new File(getFilesDir().getParentFile().getPath()
						+ "/databases/");

				if (!folder.exists()) {
					System.out.println("creando directorio: databases");
					folder.mkdir();

				}
				this.pcNomFac = folder.getAbsolutePath() + "/" + pcNomFich
						+ ".pdf";
				this.pcNomLogo = folder.getAbsolutePath() + "/logo.jpg";
				lRes = true;
			}

		} catch (Exception e) {
		}

		// Any exception leaves lRes false, and pcNomFac and pcNomLogo keep their previous values.
		return lRes;
	}

	private boolean CargaCABE1() {
		boolean lRes = true;

		try {
			// línea de título
			gestorIMP.GrabaTmp("C", 1, "d", "Listado Entrada Inventario)", "", "", "", "", "", "",
					"", "", "", "", "", "", "", 0, 0, 0, "");
			// datos del listado
			String cDato = "Fecha :" + getFechaActual() + " "
					+ FrmImpriEntInv.getHoraActual();
			// This layout is 60 characters wide. The date line is padded to 60 on the left.
			cDato = MdShared.LPAD(cDato, 60);
			gestorIMP.GrabaTmp("C", 6, "s", cDato, "", "", "", "", "", "", "",
					"", "", "", "", "", "", 0, 0, 0, "");

			// título de columnas máximo 60
			if (pcWTITU.length() > 60) {
				pcWTITU = pcWTITU.substring(0, 60);
			} else {
				pcWTITU = MdShared.RPAD(pcWTITU, 60);
			}
			gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "",
					"", "", "", "", "", "", 0, 0, 0, "");

		} catch (Exception e) {
			// A failed write is shown to the user, and the caller gets false.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			lRes = false;
		}

		return lRes;

	}

	private boolean CargaCABE2() {
		// Imprime la cabecera del listado
		boolean lRes = true;
		try {
			// línea de título
			gestorIMP.GrabaTmp("C", 1, "d", "Listado Entrada Inventario)", "", "", "", "", "", "",
					"", "", "", "", "", "", "", 0, 0, 0, "");
			// datos del listado
			String cDato = "Fecha :" + getFechaActual() + " "
					+ FrmImpriEntInv.getHoraActual();
			// The date line is 47 characters plus one space, which matches the 48-character width
			// of this layout.
			cDato = MdShared.LPAD(cDato, 47) + " ";
			gestorIMP.GrabaTmp("C", 6, "s", cDato, "", "", "", "", "", "", "",
					"", "", "", "", "", "", 0, 0, 0, "");

			// título de columnas máximo 48
			if (pcWTITU.length() > 48) {
				pcWTITU = pcWTITU.substring(0, 48);
			} else {
				pcWTITU = MdShared.RPAD(pcWTITU, 48);
			}
			gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "",
					"", "", "", "", "", "", 0, 0, 0, "");
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			lRes = false;
		}
		return lRes;
	}

	private void CargaCABEBT() {
		this.pcWTITU = "";
		// Only the code slots are reset here. Slots 2 to 15 are written only when their column is
		// switched on.
		this.piWLIN[0] = 0;
		this.piWLIN[1] = 0;

		String cVar; // Título de la columna en curso

		// getIMP() must be at least 12 characters long, or substring(11, 12) throws. The code
		// column is printed only when both flags read "1".
		if ((pcICod.trim().equals("1"))
				&& (oAgente.getIMP().substring(11, 12).trim().equals("1"))) {
			// Even slots of piWLIN hold column widths and odd slots hold 1 for the separating
			// space. The code column is piUSUCod wide, plus 4 when plUSUImpPress is set.
			this.piWLIN[0] = this.piUSUCod; // Longitud de cada una de las
			// columnas
			if (plUSUImpPress) {
				this.piWLIN[0] = this.piUSUCod + 4;
			}
		}
		if (this.piWLIN[0] != 0) {
			this.pcWTITU = "CODIGO";
			// The header is padded when the column is wider than "CODIGO" and cut otherwise. For
			// example, a width of 4 gives "CODI". A width of 0 leaves the column out.
			if (piWLIN[0] > 6) {
				this.pcWTITU = MdShared.RPAD(this.pcWTITU, this.piWLIN[0]);
			} else {
				this.pcWTITU = this.pcWTITU.substring(0, this.piWLIN[0]);
			}
			this.piWLIN[1] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (pcIDes.trim().equals("1")) {
			this.piWLIN[2] = 25;

			cVar = "DESCRIPCION";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[2]);
			this.piWLIN[3] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (pcIExi.trim().equals("1")) {
			this.piWLIN[4] = 7;
			cVar = "CANTIDAD";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[4]);
			this.piWLIN[5] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (pcIAgr.trim().equals("1")) {
			this.piWLIN[6] = 4;
			cVar = "AGRU";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[6]);
			this.piWLIN[7] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (pcIRes.trim().equals("1")) {
			this.piWLIN[8] = 6;
			cVar = "RESTO ";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[8]);
			this.piWLIN[9] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (pcITar.trim().equals("1")) {
			this.piWLIN[10] = 6;
			cVar = "TARIFA";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[10]);
			this.piWLIN[11] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (pcIImp.trim().equals("1")) {
			this.piWLIN[12] = 7;
			cVar = "IMPORTE ";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[12]);
			this.piWLIN[13] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (this.pcIUnd.trim().equals("1")) {
			this.piWLIN[14] = 3;
			cVar = "UND";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[14]);
			this.piWLIN[15] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}

		// With every column on and a code width of 6, the title is
		// 6+1+25+1+7+1+4+1+6+1+6+1+7+1+3+1 = 72 characters, so it is cut to 60.
		if (this.pcWTITU.length() > 60) {
			this.pcWTITU = this.pcWTITU.substring(0, 60);
		} else {
			this.pcWTITU = MdShared.RPAD(this.pcWTITU, 60);
		}

	}

	private void CargaCABEBT2() {
		this.pcWTITU = "";
		this.piWLIN[0] = 0;
		this.piWLIN[1] = 0;
		String cVar; // Título de la columna en curso

		if ((pcICod.trim().equals("1"))
				&& (oAgente.getIMP().substring(11, 12).trim().equals("1"))) {
			this.piWLIN[0] = this.piUSUCod;
			if (plUSUImpPress) {
				this.piWLIN[0] = this.piUSUCod + 4;
			}
		}
		if (this.piWLIN[0] != 0) {
			this.pcWTITU = "CODIGO";
			if (piWLIN[0] > 6) {
				this.pcWTITU = MdShared.RPAD(this.pcWTITU, this.piWLIN[0]);
			} else {
				this.pcWTITU = this.pcWTITU.substring(0, this.piWLIN[0]);
			}
			this.piWLIN[1] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (pcIDes.trim().equals("1")) {
			this.piWLIN[2] = 20;

			cVar = "DESCRIPCION";

			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[2]);
			this.piWLIN[3] = 1;

			this.pcWTITU = this.pcWTITU + " ";
		}
		if (pcIExi.trim().equals("1")) {
			this.piWLIN[4] = 7;
			cVar = "CANTIDAD";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[4]);
			this.piWLIN[5] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (pcIAgr.trim().equals("1")) {
			this.piWLIN[6] = 4;
			cVar = "AGRU";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[6]);
			this.piWLIN[7] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (pcIRes.trim().equals("1")) {
			this.piWLIN[8] = 6;
			cVar = "RESTO ";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[8]);
			this.piWLIN[9] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (pcITar.trim().equals("1")) {
			this.piWLIN[10] = 6;
			cVar = "TARIFA";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[10]);
			this.piWLIN[11] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (pcIImp.trim().equals("1")) {
			this.piWLIN[12] = 7;
			cVar = "IMPORTE ";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[12]);
			this.piWLIN[13] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (this.pcIUnd.trim().equals("1")) {
			this.piWLIN[14] = 3;
			cVar = "UND";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[14]);
			this.piWLIN[15] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}

		// The same set of columns gives 67 characters here, because the description is 20 wide.
		// The title is then cut to 48.
		if (this.pcWTITU.length() > 48) {
			this.pcWTITU = this.pcWTITU.substring(0, 48);
		} else {
			this.pcWTITU = MdShared.RPAD(this.pcWTITU, 48);
		}
	}
}
