/*
 * Prepares the print layout for an order document: it reads header and footer texts, decodes the
 * agent's fixed-position line settings into column widths and flags, and builds a column title
 * line cut to those widths. CargaParametros sets the order of the work: header texts first, then
 * the agent settings, then the column build, which reads the widths the settings step has just
 * stored. The label array pcWL and the width array piWLIN are shared state, filled by
 * CargaParamLIN and read back when the title is put together. Number formatters, a left-padding
 * helper, a bulk-count helper, a character filter, a PDF viewer launch and a blocking notice
 * dialog support the printing.
 */
package welrozo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;
import welrozo.bbdd.GestorSerie;
import welrozo.bbdd.GestorTmpImp;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.Series;

/**
 * All loaders below share this activity's fields; CargaParametros expects db, oGeneral, oAgente,
 * oPedidosCab, gestorSERIE, gestorIMP, pcDos and pcShLicencia to be set before it is called.
 */
public class FrmTotales extends Activity {
    //------------------------------------------------------------------------------------------------
    private General oGeneral;
    /**
     * The order header's supplier, document type, centre and series decide which texts and which
     * series name are loaded.
     */
    private PedidosCab oPedidosCab;
    private Series oSerie;
    private Agente oAgente;
    private GestorSerie gestorSERIE;
    private SQLiteDatabase db;
    private GestorTmpImp gestorIMP;
    //------------------------------------------------------------------------------------------------
    private Dialog customDialog = null;
    //------------------------------------------------------------------------------------------------
    private String pcNomFac="";
    /**
     * Compared with GRE, SDM and PJL to change column labels and the column order of the title; it
     * must be non-null before CargaParamLIN runs, or the trim call throws and the title is left
     * unbuilt.
     */
    private String pcShLicencia;
    //------------------------------------------------------------------------------------------------
    //PARAMETROS USUARIO/LINEA
    //------------------------------------------------------------------------------------------------
    private String pcDos;
    /**
     * Decoded from the agent's line string by CargaParamUSU; the flags are only ever set to true
     * there, so each keeps false when its character is not the expected one.
     */
    private boolean plUSUSepCod,plUSUResum,plUSUSepTip;
    private boolean plUSUSepDes,plUSUSepLog,plUSUSepCan,plUSUSepPre,plUSUImpPress;
    private boolean plUSUSepDto,plUSUSepLot,plUSUDto;
    private int piUSUCod,piUSUDes,piUSUCan,piUSUTip,piUSUPre;
    private int piUSUDto, piUSUImp, piUSULot,piUSUAgru,piUSUTipAgru;
    /**
     * Each is 1 when the matching decimal count in oGeneral is non-zero, adding one character for
     * the decimal comma to a column width, and 0 otherwise.
     */
    private int piComaCan,piComaDto,piComaPre;
    /**
     * pcFValorada equal to 1 gives priced headings; any other value blanks the price, discount and
     * amount headings.
     */
    private String pcFValorada="1",pcTipoDoc="",pcNomSerie;
    private boolean plUSULotSub;
    /**
     * Header and footer texts; they stay empty when no row matches.
     */
    private String pcTXTCAB1="",pcTXTCAB2="",pcTXTCAB3="",pcTXTCAB4="",pcTXTCAB5="",pcTXTPIE1="";
    //-----------------------------------------------------------------------------------------------
    private final String[] pcWL =new String[50];
    /**
     * Column title line assembled from the label prefixes in CargaParamLIN.
     */
    private String pcWTITU="";
    /**
     * Widths for pcWL slots 0 to 10; slots 1 and 6 are 1 or 0, meaning a separator present or
     * absent.
     */
    private final int[] piWLIN =new int[50];
    //-----------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------

    private void CargaParamCAB()   {
        Cursor rdr ;
        String cQuery;

        try {
            pcTipoDoc=oPedidosCab.getDocDoc();
            if (oPedidosCab.getProveedor().trim().equals(""))  {
                // The agent number is inserted zero padded to three digits, so agent 7 matches
                // fiTxtUsu 007; only pcDos is passed as a bound parameter.
                cQuery="SELECT * FROM TextosImp WHERE TextosImp.fiTxtUsu = "+String.format(Locale.getDefault(),"%03d",oGeneral.getAge())  +
                        " AND TextosImp.fcTxtDos = ?";
                rdr = db.rawQuery(cQuery,new String[]{String.valueOf(pcDos)});
                // Every matching row overwrites the texts, so with several rows the last one read
                // wins.
                if (rdr.moveToFirst()) { do  {
                        pcTXTCAB1=rdr.getString(2);
                        pcTXTCAB2=rdr.getString(3);
                        pcTXTCAB3=rdr.getString(4);
                        pcTXTCAB4=rdr.getString(5);
                        pcTXTCAB5=rdr.getString(6);
                        pcTXTPIE1=rdr.getString(7);
                    }   while (rdr.moveToNext());   }
                rdr.close();
            }
            else{
                // A non-blank supplier takes the texts from that supplier's row instead, from
                // columns 5 to 9.
                cQuery="SELECT * FROM Neproveedores WHERE fcNEProProv = ?";
                rdr = db.rawQuery(cQuery,new String[]{oPedidosCab.getProveedor()});
                if (rdr.moveToFirst()) { do  {
                    pcTXTCAB1=rdr.getString(5);
                    pcTXTCAB2=rdr.getString(6);
                    pcTXTCAB3=rdr.getString(7);
                    pcTXTCAB4=rdr.getString(8);
                    pcTXTCAB5=rdr.getString(9);
                    pcTXTPIE1=rdr.getString(7);
                }   while (rdr.moveToNext());   }
                rdr.close();
            }

        }
        catch (Exception e)  {
            Toast.makeText(this,"Error en cargar datos cabecera",Toast.LENGTH_LONG).show();
        }
    }
    private void CargaParamUSU()   {
        try {
            // getLIN is read by fixed positions: two digits of code width, a flag, two digits of
            // description width, then single characters up to position 23; a string shorter than
            // 24 makes a substring throw, and every field after that point keeps its previous
            // value.
            piUSUCod= StringToInteger(oAgente.getLIN().substring(0,2));                          //02 Caracteres
            if (oAgente.getLIN().substring(2,3).equals("1"))
            {plUSUSepCod=true;}                                                                     //01 Digito
            piUSUDes=StringToInteger(oAgente.getLIN().substring(3,5));                           //02 Caracteres
            if (oAgente.getLIN().substring(5,6).equals("1"))
            {plUSUResum=true;}                                                                      //01 Digito
            piUSUCan=StringToInteger(oAgente.getLIN().substring(6,7));                           //01 Caracter
            piUSUTip=StringToInteger(oAgente.getLIN().substring(7,8));                           //01 Caracter
            if (oAgente.getLIN().substring(8,9).equals("1"))
            {plUSUSepTip=true;}                                                                     //01 Digito
            piUSUPre=StringToInteger(oAgente.getLIN().substring(9,10));                          //01 Caracter
            piUSUDto=StringToInteger(oAgente.getLIN().substring(10,11));                         //01 Caracteres
            // This flag is the reverse of the others: a 0 at position 11 switches the discount
            // column on.
            if (oAgente.getLIN().substring(11,12).equals("0"))
            {plUSUDto=true;}                                                                        //01 Digito
            piUSUImp=StringToInteger(oAgente.getLIN().substring(12,13));                         //01 Caracteres
            piUSULot=StringToInteger(oAgente.getLIN().substring(13,14));                         //01 Caracter
            piUSUAgru=StringToInteger(oAgente.getLIN().substring(14,15));                        //01 Caracteres
            if (oAgente.getLIN().substring(15,16).equals("1"))
            {plUSUSepDes=true;}                                                                     //01 Digito
            if (oAgente.getLIN().substring(16,17).equals("1"))
            {plUSUSepLog=true;}                                                                     //01 Digito
            if (oAgente.getLIN().substring(17,18).equals("1"))
            {plUSUSepCan=true;}                                                                     //01 Digito
            if (oAgente.getLIN().substring(18,19).equals("1"))
            {plUSUSepPre=true;}                                                                     //01 Digito
            if (oAgente.getLIN().substring(19,20).equals("1"))
            {plUSUSepDto=true;}                                                                     //01 Digito
            if (oAgente.getLIN().substring(20,21).equals("1"))
            {plUSUSepLot=true;}                                                                     //01 Digito
            if (oAgente.getLIN().substring(21,22).equals("1"))
            {plUSUImpPress=true;}                                                                   //01 Digito
            piUSUTipAgru=StringToInteger(oAgente.getLIN().substring(22,23));                     //01 Caracteres
            if (oAgente.getLIN().substring(23,24).equals("1"))
            {plUSULotSub=true;}                                                                     //01 Digito
        }
        catch (Exception e)  {
            Toast.makeText(this,""+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    //------------------------------------------------------------------------------------------------
    private void CargaParamLIN()   {
        try {
            // Slots 1 and 2 are filled here but the title line below never reads them.
            pcWL[0] = "ARTICULO"+ MdShared.Repite(" ", 50);
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ", 50);
            pcWL[11] = "";                                          //  Separador descripcion

            // This label is only five characters long and is cut to piUSUAgru+1, so the grouping
            // width must be at most 4, or the substring throws and the title is left partly built.
            pcWL[3] = "Ag.  ";
            if (piUSUTipAgru == 3)pcWL[3] = "U.C  ";
            if (piUSUTipAgru == 1)pcWL[3] = "U.S  ";
            pcWL[12] = "";                                       //  Separador agrupacion

            pcWL[4] = " CANTIDAD"+ MdShared.Repite(" ", 50);
            pcWL[13] = "";                                      //  Separador cantidad

            // pcWL[5] is two characters and is cut to piUSUTip, so the type width must be at most
            // 2.
            pcWL[5] = "  ";
            pcWL[6] = " ";

            if(pcFValorada.trim().equals("1")) {
                pcWL[7] = "PRECIO"+ MdShared.Repite(" ", 50);
                pcWL[14] = "";                                   //  Separador precio

                pcWL[8] = "  DTO"+ MdShared.Repite(" ", 50);
                pcWL[15] = "";                                   //  Separador dto

                pcWL[9] = "  IMP. "+ MdShared.Repite(" ", 50);
            }
            else  {
                pcWL[7] = "      "+ MdShared.Repite(" ", 50);
                pcWL[14] = "";                                   //  Separador precio

                pcWL[8] = "     "+ MdShared.Repite(" ", 50);
                pcWL[15] = "";                                  //  Separador dto

                pcWL[9] = "       "+ MdShared.Repite(" ", 50);
            }
            pcWL[16] = "";                                      //  Separador lote

            // GRE and SDM get a shorter lot heading; PJL and GRE then overwrite the grouping and
            // quantity labels set above.
            if (pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM"))
            {pcWL[10] = "LT. "+ MdShared.Repite(" ", 50);}
            else {pcWL[10] = "LOTE"+ MdShared.Repite(" ", 50);}

            if (pcShLicencia.trim().equals("PJL")) {
                pcWL[3] = "Und  ";
                pcWL[4] = " Cant.   " + MdShared.Repite(" ", 50);
            }
            if (pcShLicencia.trim().equals("GRE")) {
                pcWL[4] = " CANTID. " + MdShared.Repite(" ", 50);
            }
            //-------------------------------------------------------------------------------------------
            piWLIN[0]= piUSUCod;                                    // ANCHO CODIGO
            // With plUSUImpPress set, the code column is four characters wider.
            if (plUSUImpPress) {piWLIN[0]= piUSUCod + 4;}           // ANCHO CODIGO
            if (plUSUSepCod) {piWLIN[1]= 1;}                           // SEPARA CODIGO
            piWLIN[2]= piUSUDes;                                    // DESCRIPCION
            piWLIN[3] = piUSUAgru;
            piWLIN[4]= piUSUCan;                                    // LONG CANTIDAD
            piWLIN[5]= piUSUTip;                                    // LONG TIPO DE ARTICULO
            if (plUSUSepTip) {piWLIN[6]= 1;}                           // SEPARACION TIPO DE ARTICULO
            piWLIN[7]= piUSUPre;                                    // LONG PRECIO
            piWLIN[8]= piUSUDto;                                    //---------------------------------------------
            piWLIN[9]= piUSUImp;                                    //---------------------------------------------
            piWLIN[10]= piUSULot;                                   //---------------------------------------------

            if (plUSUSepDes) {pcWL[11]= " ";}                        // 0 en la linea correspond. sin separador
            if (plUSUSepLog) {pcWL[12]= " ";}                        //---------------------------------------------
            if (plUSUSepCan) {pcWL[13]= " ";}                        //---------------------------------------------
            if (plUSUSepPre) {pcWL[14]= " ";}                        //---------------------------------------------
            if (plUSUSepDto) {pcWL[15]= " ";}                        //---------------------------------------------
            if (plUSUSepLot) {pcWL[16]= " ";}                        //---------------------------------------------

            //------------------------------------------------------------------------------------------
            piComaCan=0;
            piComaDto=0;
            piComaPre=0;
            // One extra character is counted for the decimal comma only when that value has
            // decimals.
            if  (oGeneral.getDeciCan() != 0) piComaCan=1;    // Posición de coma separador de decimales
            if  (oGeneral.getDeciDto() != 0) piComaDto=1;    // Posición de coma separador de decimales
            if  (oGeneral.getDeciPre() != 0) piComaPre=1;    // Posición de coma separador de decimales

            // GRE and SDM put the lot column right after the description and always count one
            // comma character, while the other layout puts lot last and uses piComaCan and
            // piComaPre.
            if (pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM")) {
                pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
                pcWTITU = pcWTITU + pcWL[11] + pcWL[10].substring(0, piWLIN[10]);
                pcWTITU = pcWTITU + pcWL[16] + pcWL[3].substring(0, piWLIN[3] + 1);
                pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);//cantidad
                pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]);//tipo
                pcWTITU = pcWTITU + pcWL[6];//separador cantidad/precio
                pcWTITU = pcWTITU + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];//precio

                if (plUSUDto) {
                    pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];//dto
                }
                pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);//importe
            }
            else
            {
                // Example: code 6, separator 1 and description 30 take the first 37 characters of
                // the ARTICULO label; with a quantity width of 5 and two quantity decimals the
                // quantity heading takes 5+1+2+1 = 9 characters, exactly " CANTIDAD".
                pcWTITU = pcWL[0].substring(0, piWLIN[0]+piWLIN[1]+piWLIN[2]);  // codigo + separador + descripcion
                pcWTITU =  pcWTITU + pcWL[11] + pcWL[3].substring(0,piWLIN[3]+1); //pcWL[11] Sí/No separador, agrupacion total/unidades/unidades completas
                pcWTITU =  pcWTITU + pcWL[12] + pcWL[4].substring(0,piWLIN[4]+piComaCan+oGeneral.getDeciCan()+1);//pcWL[12] Sí/No separador, cantidad
                pcWTITU =  pcWTITU + pcWL[13] + pcWL[5].substring(0,piWLIN[5]);//pcWL[13] Sí/No separador, tipo
                pcWTITU =  pcWTITU + pcWL[6];//separador cantidad/precio
                pcWTITU = pcWTITU + pcWL[7].substring(0,piWLIN[7]+piComaPre+oGeneral.getDeciPre())+pcWL[14];//precio
                // The discount heading, with its separator, is added only when plUSUDto was set
                // from a 0 at position 11.
                if (plUSUDto) {
                    pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + piComaDto + oGeneral.getDeciDto() + 1) + pcWL[15];//dto
                }
                // The amount heading is the amount width plus 1+2+1 characters, whatever the
                // decimal settings are.
                pcWTITU = pcWTITU + pcWL[9].substring(0,piWLIN[9]+1+2+1);//importe
                pcWTITU = pcWTITU + pcWL[16] + pcWL[10].substring(0,piWLIN[10]);//lote
            }
            // The series name comes from the stored series for the order's centre and series.
            oSerie=gestorSERIE.LeeSerie(oPedidosCab.getCentro(),oPedidosCab.getSerie());
            if (oSerie!=null){
                if (pcDos.trim().equals("1"))  {pcNomSerie=oSerie.getNom2();}
                else {pcNomSerie=oSerie.getNom();}
            }
            else
            {
                // With no stored series, the name is the document code followed by VENTA or
                // DEVOLUCION; any other document type leaves pcNomSerie as it was.
                if (oPedidosCab.getTipoDoc().trim().equals("V")) {pcNomSerie=oPedidosCab.getDocDoc().trim()+" VENTA";}
                if (oPedidosCab.getTipoDoc().trim().equals("D")) {pcNomSerie=oPedidosCab.getDocDoc().trim()+" DEVOLUCION";}
            }
        }
        catch (Exception e)  {
            Toast.makeText(this,""+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    //------------------------------------------------------------------------------------------------
    private void CargaParametros() {
        try {
            // CargaParamUSU must run before CargaParamLIN because the widths and separator flags
            // it stores are read there; each step catches its own errors, so a failure in one does
            // not stop the next.
            CargaParamCAB();
            CargaParamUSU();//Carga los parametros de linea del agente
            CargaParamLIN();//Monta anchos de columna y titulo de lineas
            gestorIMP.Acera();
        }
        catch (Exception e)  {
            // Reached only by exceptions the three loaders do not catch themselves, such as one
            // from gestorIMP.Acera.
            AvisoSale("Error cargando ParamCABUSULIN","","");
        }
    }

    private void AceraWL(){
        // Empties all 50 slots, including those above 16 that CargaParamLIN never writes.
        for (int x = 0; x<50; x++){
            pcWL[x]="";
        }
    }

    private void AbrirPDF() {

        Intent AbrePDF = new Intent(Intent.ACTION_VIEW);
        AbrePDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The read grant lets the viewing app open the content URI; getUriForFile throws when
        // pcNomFac lies outside the paths set up for this provider authority.
        AbrePDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File f = new File(pcNomFac);
        Uri contentUri = FileProvider.getUriForFile(this, "welrozo.app.provider",f);

        AbrePDF.setDataAndType(contentUri,"application/pdf");
        startActivity(AbrePDF);

    }

    private String Filtro(String cDato){
        String cRes="";
        int Li;
        // First pass: each character whose code is 165 or 209 becomes N, and every other character
        // is copied.
        for (Li=0;Li<cDato.length();Li++) {
            int c =(int)cDato.charAt(Li);
            if (c==165 || c==209) {
                cRes = cRes + "N";
            }
            else{cRes=cRes+cDato.substring(Li, Li + 1);}
        }
        cDato=cRes;
        cRes="";
        // Second pass: each single character is compared with the listed strings, and only a match
        // sets a replacement.
        for (Li=0;Li<cDato.length();Li++) {
            String cNuevaLetra="";
            String cLetra=cDato.substring(Li,Li+1);
            if (cLetra.trim().equals("\u00c3\u00a1") || cLetra.trim().equals("\u00c3\u00a0")) cNuevaLetra="a";
            if (cLetra.trim().equals("\u00c3\u00a9") || cLetra.trim().equals("\u00c3\u00a8")) cNuevaLetra="e";
            if (cLetra.trim().equals("\u00c3\u00ad") || cLetra.trim().equals("\u00c3\u00ac")) cNuevaLetra="i";
            if (cLetra.trim().equals("\u00c3\u00b3") || cLetra.trim().equals("\u00c3\u00b2")) cNuevaLetra="o";
            if (cLetra.trim().equals("\u00c3\u00ba") || cLetra.trim().equals("\u00c3\u00b9")) cNuevaLetra="u";
            if (cLetra.trim().equals("\u00c3\u0081") || cLetra.trim().equals("\u00c3\u0080")) cNuevaLetra="A";
            if (cLetra.trim().equals("\u00c3\u0089") || cLetra.trim().equals("\u00c3\u0088")) cNuevaLetra="E";
            if (cLetra.trim().equals("\u00c3\u008d") || cLetra.trim().equals("\u00c3\u008c")) cNuevaLetra="I";
            if (cLetra.trim().equals("\u00c3\u0093") || cLetra.trim().equals("\u00c3\u0092")) cNuevaLetra="O";
            if (cLetra.trim().equals("\u00c3\u009a") || cLetra.trim().equals("\u00c3\u0099")) cNuevaLetra="U";
            // An apostrophe becomes a period; a character with no replacement is copied unchanged.
            if (cLetra.trim().equals("'")) cNuevaLetra=".";

            if (!cNuevaLetra.trim().equals("")) {
                cRes = cRes + cNuevaLetra;
            }
            else {
                cRes=cRes+cDato.substring(Li,Li+1);
            }
        }
        return cRes;
    }

    public void AvisoSale(String cTitu, String cMensaje,String cMensaje2) {

        // Dismissing any earlier notice first keeps only one on screen.
        if (customDialog != null) {
            customDialog.dismiss();
        }
        customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the Back key does not close it; only the Aceptar button does, and
        // that button then calls Salida.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu  = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        TextView tvMensa  = customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);

        TextView tvMensa2  = customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtYN=customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep= customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);

        // The shared layout has a Yes/No row and an Accept row; this notice shows only Accept.
        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);

        Button btAcep= customDialog.findViewById(R.id.btAceptar);
        btAcep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                Salida();
            }
        });
        customDialog.show();
        //-----------------------------------------------------------------
        try {
            // Runs the thread's message loop inside this call, so AvisoSale does not return while
            // that loop runs; a RuntimeException that ends it is caught and ignored.
            Looper.loop();
        } catch (RuntimeException e2) {
        }

    }

    private String fFormataAImp(Float dValor, int iDigEntero, int iDigDecimal)
    {
        // Splits the value into integer and fraction parts; iDigEntero must be at most 7 and
        // iDigDecimal at most 5, or a substring throws.
        String cEntero = "0";
        boolean lNeg = false;

        if (dValor < 0) {
            lNeg = true;
            dValor = 0 - dValor;
        }

        int iEntero = dValor.intValue();

        cEntero = String.format(Locale.getDefault(), "%7d", iEntero);

        cEntero = MdShared.RPAD(cEntero, 7);
        // Only the first iDigEntero characters of the 7-wide integer field are kept, then padded
        // again on the left to that width.
        cEntero = cEntero.substring(0, iDigEntero);
        cEntero = cEntero.trim();
        cEntero = MdShared.LPAD(cEntero, iDigEntero);

        float dEntero = iEntero;
        float dDecimal = dValor - dEntero;

        // The fraction is printed with five places in the device locale; dropping the first two
        // characters removes the leading 0 and the separator, whichever one the locale uses.
        // Example: 123.25 with 7 and 2 gives integer "    123", fraction "25" and result "
        // 123,25".
        String cDecimal = String.format(Locale.getDefault(),"%.5f",dDecimal);

        cDecimal = MdShared.RPAD(cDecimal.substring(2, cDecimal.length()), 5);
        cDecimal = cDecimal.substring(0, iDigDecimal);

        // For a negative value the minus goes after the fraction, so -123.25 with 7 and 2 gives "
        // 123,25-".
        if (lNeg)  {
            cDecimal = cDecimal.trim();
            cDecimal = cDecimal + "-";
        }

        String cResul;

        if (iDigDecimal == 0) {
            cResul = cEntero;
        }
        else  {
            cResul = cEntero + "," + cDecimal;
        }

        return cResul;
    }

    private String fFormataImp(Float dValor, int iDigEntero, int iDigDecimal) {
        String cEntero = "0";
        boolean lNeg = false;

        if (dValor < 0) {
            lNeg = true;
            dValor = 0 - dValor;
        }

        int iEntero = dValor.intValue();

        cEntero = String.format(Locale.getDefault(),"%7d", iEntero);

        cEntero = MdShared.RPAD(cEntero, 7);
        cEntero = cEntero.substring(0, iDigEntero);
        cEntero = cEntero.trim();
        cEntero = MdShared.LPAD(cEntero, iDigEntero);

        float dEntero = iEntero;
        float dDecimal = dValor - dEntero;

        String cDecimal = String.format(Locale.getDefault(),"%.5f", dDecimal);

        cDecimal = MdShared.RPAD(cDecimal.substring(2, cDecimal.length()), 5);
        cDecimal = cDecimal.substring(0, iDigDecimal);

        String cResul;

        if (iDigDecimal == 0)  {
            cResul = cEntero;
        }
        else  {
            cResul = cEntero + "," + cDecimal;
        }

        // A trailing minus or space keeps every result the same width, iDigEntero+1+iDigDecimal+1
        // when decimals are shown; -123.25 with 7 and 2 gives "    123,25-", and 123.25 gives "
        // 123,25 ".
        if (lNeg)  {
            cResul = cResul + "-";
        }
        else  {
            cResul = cResul + " ";
        }

        return cResul;
    }

    private String fFormataPre(Float dValor, int iDigEntero, int iDigDecimal) {

        // Unlike the two formatters above, no sign is split off, so the value is formatted as
        // given.
        String cEntero = "0";
        int iEntero = dValor.intValue();
        cEntero = String.format(Locale.getDefault(),"%7d", iEntero);
        cEntero = MdShared.RPAD(cEntero, 7);
        cEntero = cEntero.substring(0, iDigEntero);
        cEntero = cEntero.trim();
        cEntero = MdShared.LPAD(cEntero, iDigEntero);

        float dEntero = iEntero;
        float dDecimal = dValor - dEntero;

        String cDecimal = String.format(Locale.getDefault(),"%.5f", dDecimal);

        cDecimal = MdShared.RPAD(cDecimal.substring(2, cDecimal.length()), 5);
        cDecimal = cDecimal.substring(0, iDigDecimal);

        String cResul;

        if (iDigDecimal == 0) {
            cResul = cEntero;
            cResul = cResul.substring(cResul.length() - iDigEntero, cResul.length());
        }
        else {
            cResul = cEntero + "," + cDecimal;
            // Keeps the last iDigEntero+1+iDigDecimal characters: the integer field, the comma and
            // the fraction.
            cResul = cResul.substring(cResul.length() - (iDigEntero+1+iDigDecimal), cResul.length());
        }

        return cResul;
    }

    //--------- Funcion para convertir el String que recibe a la longitud deseada rellenando con espacios a la izquierda------
    public static String Hacha(String cDato, int iEspacios){
        String cRes = "";

        try {
            String ceros = "";

            /* Espacios que faltan hasta llegar a la longitud pasada por parametro*/
            int cantidad = iEspacios - cDato.length();

            // Pads on the left with spaces up to iEspacios; a string that is already long enough
            // is left as it is here.
            if (cantidad >= 1) {
                for (int i = 0; i < cantidad; i++)
                    ceros = ceros + " ";

                cRes = ceros + cDato;
            } else {
                cRes = cDato;
            }

            int iLast,iBegin;

            // The final cut keeps the rightmost iEspacios characters, so Hacha("7",3) gives "  7"
            // and Hacha("ABCDE",3) gives "CDE".
            iLast = cRes.length();
            iBegin = iLast - iEspacios;
            cRes = cRes.substring(iBegin, iLast);
        }
        catch (Exception ignored) {}

        // A null cDato throws before cRes is assigned, so the result is then an empty string.
        return cRes;
    }

    private int Agrupacion(float dCan, float dMulti, float iUndCom, float iUndLo)
    {
        int iRes=0;
        boolean lNeg=false;
        // One bulk unit is dMulti*iUndCom*iUndLo; the absolute quantity is divided by it, rounded,
        // and given back its sign. Example: 25 with 1, 6 and 2 gives a unit of 12, and 25/12
        // rounds to 2; -30 gives 2.5, which Math.round makes 3, returned as -3.
        float dUnaLog = dMulti * iUndCom * iUndLo;
        if (dCan<0) {lNeg=true;dCan=0-dCan;}
        // A zero unit, or a quantity smaller than one unit, returns 0.
        if (dCan >= dUnaLog  && dUnaLog !=0)
        {
            float dBultos = dCan / dUnaLog;
            try {
                iRes=Math.round(dBultos);
            }
            catch (Exception e){
                Toast.makeText(this,"Error en Agrupacion",Toast.LENGTH_SHORT).show();
                return  iRes;
            }
        }
        float f=iRes * dUnaLog;
        f=dCan - f;
        if (lNeg==true) {iRes = 0-iRes;}
        return iRes;
    }

}
