/*
 * Opens the app's SQLite file through SQLiteOpenHelper and lays out its whole schema. The
 * constructor gets the path from RutaFichero, which builds it from four values in the "parametros"
 * preferences, so the preferences in force at construction decide which file this helper serves.
 * When Android opens a file that has no schema version yet, onCreate runs every statement of the
 * six static arrays in turn: general settings, clients, articles, sales, stock and work tables.
 * Because VERSION is 1 and onUpgrade has no statements, a file keeps the tables it was first
 * created with, and the arrays shape new files only.
 */
package welrozo.bbdd;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import welrozo.beans.MdShared;

/**
 * The app's database: one file per licencia, emisor, empresa and delegacion (preferences
 * "parametros"), named by MdShared.FormaNombreBD, in MiBaseDeDatos under the app's external files
 * directory, the folder FrmMenuConfig looks in and WSEnviaFichero uploads from. A new file gets
 * every table the code uses; the column order is the one the code's positional reads expect.
 */
public class GestorBD extends SQLiteOpenHelper {

    /**
     * Schema version written into each file. SQLiteOpenHelper compares it with the version a file
     * stores: 0 means a new file and leads to onCreate, a lower stored value leads to onUpgrade,
     * and a higher one leads to onDowngrade, whose default throws. While this stays 1, every
     * opened file is either new or already matching, so onUpgrade is not called.
     */
    private static final int VERSION = 1;

    /**
     * Only records the path, factory and version. The file is not opened until getReadableDatabase
     * or getWritableDatabase is first called, and that first open is when onCreate may run. The
     * path is fixed here from the preferences as they stand, so after licencia, emisor, empresa or
     * delegacion change, a helper built earlier still opens the previous file, and a new GestorBD
     * is needed to switch. A null factory gives the platform's default cursors.
     */
    public GestorBD(Context context) {
        super(context, RutaFichero(context), null, VERSION);
    }

    /** Absolute path of the database file of the current licencia/emisor/empresa/delegacion. */
    public static String RutaFichero(Context context) {
        // Any of the four keys that was never saved is passed on as an empty string rather than
        // null, so FormaNombreBD always receives four non-null strings; how it treats them is up
        // to that method.
        SharedPreferences prefe = context.getSharedPreferences("parametros", Context.MODE_PRIVATE);
        // The file name comes from these four values alone, passed in the order licencia, emisor,
        // empresa, delegacion. Changing any of them can make the helper open a different file
        // rather than see other rows in the same one, and a name with no file yet gets a fresh
        // file with the full schema from onCreate.
        String cNombre = MdShared.FormaNombreBD(prefe.getString("licencia", ""), prefe.getString("emisor", ""),
                prefe.getString("empresa", ""), prefe.getString("delegacion", ""));
        // An absolute path makes Android use this exact location instead of placing the name
        // inside the app's private databases folder, which is why the file can live in the folder
        // RutaBD returns. The File object only joins folder and name; nothing is created here, and
        // the database file itself appears on the first open.
        return new File(MdShared.RutaBD(context), cNombre).getAbsolutePath();
    }

    /**
     * SQLiteOpenHelper calls this inside a transaction on the first open of a file with no
     * version, and sets the version to VERSION only if it returns normally. If any statement
     * throws, the transaction rolls back, the open fails, and the file is left with no tables and
     * no version, so the next open runs the whole list again. The statements therefore never run
     * against a file that already has these tables, where a repeated CREATE TABLE would be
     * rejected.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The six arrays run in this order, and each array runs in element order; NEWCLI is
        // declared after NUEVOCLI in the same array, so it follows the table it selects from.
        // These six are all the arrays the class declares, and a new group only takes effect if it
        // is added to this list. The TMP tables are ordinary tables, not TEMP ones, so rows left
        // in them stay in the file across opens until code deletes them.
        for (String[] grupo : new String[][]{GENERAL_, CLIENTES_, ARTICULOS_, VENTAS_, ALMACEN_, TMP_}) {
            // Each element is one complete CREATE statement, because execSQL does not support
            // several statements joined by semicolons in one string.
            for (String cCreate : grupo) {
                // Column order is part of the contract. Code that reads by index depends on it:
                // GestorArt maps SELECT * FROM ARTICULOS from positions 0 to 122, so a column
                // inserted in the middle of a table shifts every later index, while one added at
                // the end does not. Apart from the three INTEGER PRIMARY KEY columns of AUDITORIA,
                // CLIMAIL and ALMAWWTRZ, which SQLite fills with the next rowid when omitted, no
                // column has a key, UNIQUE or NOT NULL rule. Duplicates and nulls are limited only
                // by the code that writes them.
                db.execSQL(cCreate);
            }
        }
    }

    /**
     * Reached only if VERSION is raised above a file's stored version. With no statements here,
     * SQLiteOpenHelper still records the new version once this returns. Tables and columns added
     * to the arrays then never reach that file through this path, and its later opens do not call
     * onCreate either.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Ajustes y generales: empresa, agentes, series, auditoría, textos, tablas de códigos
    static final String[] GENERAL_ = {
            "CREATE TABLE GENERAL (fiGenCod INTEGER, fcGenNomFiscal TEXT, fiGenEje INTEGER, "
                    + "fiGenAge INTEGER, fiGenVen INTEGER, fiGenVeh INTEGER, fiGenDeciCan INTEGER, "
                    + "fiGenDeciPre INTEGER, fiGenDeciDto INTEGER, fiGenDeciPV INTEGER, fiGenAgAlm INTEGER, "
                    + "fiGenAgBas INTEGER, fiGenAgLog INTEGER, fiGenAgCom INTEGER, fiGenAgCsm INTEGER, fcGenFun TEXT, "
                    + "fcGenVarios TEXT, fcGenVar2 TEXT, fcGenPlus TEXT, fcGenGesDOS TEXT, fcGenDtoMenVta TEXT, "
                    + "fcGenEnvases TEXT, fcGenResiduos TEXT, fcGenVerde TEXT, fcGenPrDef TEXT, fcGenPrEx TEXT, "
                    + "fcGenF10E TEXT, fcGenF10I TEXT, fcGenSelCli TEXT, fcGenTrzObli TEXT, fcGenTrzPedi TEXT, "
                    + "fiGenTivaGF INTEGER, fiGenTivaLog INTEGER, fiGenTivaProm INTEGER, fiGenRegi INTEGER, "
                    + "fdGenRenta REAL, fdGenMaxEfe REAL, fcGenFecWork TEXT, fcGenDistriGRE TEXT, fcGenRutero TEXT, "
                    + "fcGenManual TEXT, fcGenVisita TEXT, fcGenYaCli TEXT, fiGenYaDE INTEGER, fiGenPosRuta INTEGER, "
                    + "fiGenPosOrden INTEGER, fiGenPosDia INTEGER, fiGenPosInd INTEGER)",
            "CREATE TABLE AGENTES (fiAgeCod INTEGER, fcAgeNom TEXT, fcAgeCat TEXT, fcAgeClave TEXT, "
                    + "fiAgeCentro INTEGER, fiAgeSeccion INTEGER, fiAgeImpresora INTEGER, fiAgeLinImp INTEGER, "
                    + "fcAgeCAM TEXT, fcAgeCOB TEXT, fcAgeFAC TEXT, fcAgeFUN TEXT, fcAgeIMP TEXT, fcAgeLIN TEXT, "
                    + "fcAgeNE TEXT, fcAgePED TEXT, fcAgeREC TEXT, fcAgeSRCD TEXT, fcAgeVAR TEXT, fcAgeVarWS TEXT, "
                    + "fcAgeExiControl TEXT, fcAgeNomArt TEXT, fcAgeNomCli TEXT, fcAgePriDoc TEXT, "
                    + "fiAgeAgruDef INTEGER, fcAgePreMinimo TEXT, fcAgeTarifaMin TEXT)",
            "CREATE TABLE SERIES (fiSerCentro INTEGER, fcSerSerie TEXT, fcSerNom TEXT, fcSerNom2 TEXT)",
            "CREATE TABLE SERIESPLUS (fcSerPSerie TEXT, fdSerPConta REAL)",
            "CREATE TABLE TABLOGI (fcLogAcum TEXT, fcLogDevol TEXT, fdLogHasta1 REAL, fcLogTipo1 TEXT, "
                    + "fdLogValor1 REAL, fdLogHasta2 REAL, fcLogTipo2 TEXT, fdLogValor2 REAL, fdLogHasta3 REAL, "
                    + "fcLogTipo3 TEXT, fdLogValor3 REAL, fdLogHasta4 REAL, fcLogTipo4 TEXT, fdLogValor4 REAL, "
                    + "fdLogHasta5 REAL, fcLogTipo5 TEXT, fdLogValor5 REAL, fdLogHasta6 REAL, fcLogTipo6 TEXT, "
                    + "fdLogValor6 REAL, fdLogHasta7 REAL, fcLogTipo7 TEXT, fdLogValor7 REAL, fdLogHasta8 REAL, "
                    + "fcLogTipo8 TEXT, fdLogValor8 REAL, fdLogHasta9 REAL, fcLogTipo9 TEXT, fdLogValor9 REAL, "
                    + "fdLogHasta10 REAL, fcLogTipo10 TEXT, fdLogValor10 REAL)",
            "CREATE TABLE AUDITORIA (fiAud_Ind INTEGER PRIMARY KEY, fiAudCodigo INTEGER, fcAudCliente TEXT, "
                    + "fiAudDirecc INTEGER, fiAudRuta INTEGER, fiAudOrden INTEGER, fcAudDocum TEXT, fcAudSerie TEXT, "
                    + "fiAudCentro INTEGER, fiAudTerminal INTEGER, fdAudNumero REAL, fiAudAgente INTEGER, "
                    + "fdAudImporte REAL, fcAudCom TEXT, fcAudFecha TEXT, fdAudLatitud REAL, fdAudLongitud REAL)",
            "CREATE TABLE EMPRESAS (fiEmpEmpresa INTEGER, fiEmpDelegacion INTEGER, fcEmpNom TEXT, "
                    + "fcEmpNomCom TEXT, fcEmpCif TEXT, fcEmpDir TEXT, fcEmpCodPos TEXT, fcEmpPob TEXT, "
                    + "fcEmpProv TEXT, fcEmpTelf TEXT, fcEmpEmail TEXT)",
            "CREATE TABLE EEGENERAL (fcEENombre TEXT, fiEEDel INTEGER, fiEEEmp INTEGER)",
            "CREATE TABLE CENTROS (fcCenDenominacion TEXT, fiCenCentro INTEGER)",
            "CREATE TABLE USUARIOS (fcUsuCod TEXT, fiUsuAgente INTEGER)",
            "CREATE TABLE VEHICU (fiVehCod INTEGER, fcVehMatricula TEXT, fcVehMatricula2 TEXT, "
                    + "fCVehCondu TEXT)",
            "CREATE TABLE TEXTOSIMP (fiTxtUsu INTEGER, fcTxtDos TEXT, fcTxtCab1 TEXT, fcTxtCab2 TEXT, "
                    + "fcTxtCab3 TEXT, fcTxtCab4 TEXT, fcTxtCab5 TEXT, fcTxtPie1 TEXT)",
            "CREATE TABLE TEXTOSTIC (fiTic_ind INTEGER, fiTicUsu INTEGER, fcTicDos TEXT, fcTicCab1 TEXT, "
                    + "fcTicCab2 TEXT, fcTicCab3 TEXT, fcTicCab4 TEXT, fcTicCab5 TEXT)",
            "CREATE TABLE INCIDENCIAS (fiIncCod INTEGER, fcIncNombre TEXT, fcIncTipo TEXT, fcIncSigno TEXT, "
                    + "fcIncAuto TEXT, fcIncBanco TEXT)",
            "CREATE TABLE INCILIN (fcInlNom TEXT, fiInlCod INTEGER)",
            "CREATE TABLE MENSAJES (fcMenCodigo TEXT, fcMensaje TEXT, fiMenDirecc INTEGER)",
            "CREATE TABLE MENSAJESA (fiMenA_Ind INTEGER, fcMenACodigo TEXT, fiMenAPre INTEGER, "
                    + "fcMenAMensaje TEXT)",
            "CREATE TABLE CONCEPTOSMOV (fiCovConcepto INTEGER, fcCovNombre TEXT, fcCovLetra TEXT)",
            "CREATE TABLE NOMALMACENES (fcNalNombre TEXT, fiNalAlmacen INTEGER)",
            "CREATE TABLE AGENCIAS (fcAgTDenominacion TEXT, fiAgTAgencia INTEGER)",
            "CREATE TABLE CANAL (fcCanDenominacion TEXT, fiCanCanal INTEGER)",
            "CREATE TABLE ESTAB (fiEstCod INTEGER, fcEstNombre TEXT)",
            "CREATE TABLE FIDE (fcFidDenominacion TEXT, fiFidFidelizacion INTEGER)",
            "CREATE TABLE FORPAGO (fcFopNombre TEXT, fiFopCodigo INTEGER)",
            "CREATE TABLE REGIMEN (fiRegCod INTEGER, fcRegTex TEXT, fdRegIva REAL, fdRegReq REAL, "
                    + "fcRegIvaVerde TEXT, fcRegTipo TEXT, fcRegTex2 TEXT)",
            "CREATE TABLE SIGLAS (fiSig_Ind INTEGER, fcSigCod TEXT, fcSigNombre TEXT)",
            "CREATE TABLE TIPOLOGIA (fcTipDenominacion TEXT, fcTipTipologia TEXT)",
            "CREATE TABLE MOTISITU (fiMtvCod INTEGER, fcMtvNombre TEXT, fcMtvTipo TEXT)"
    };

    // Clientes, rutas, visitas, fichas y encuestas
    static final String[] CLIENTES_ = {
            "CREATE TABLE CLIENTES (fiCli_Ind INTEGER, fcCliCod TEXT, fiCliDE INTEGER, fcCliNomFis TEXT, "
                    + "fcCliNomCom TEXT, fcCliPers TEXT, fcCliCif TEXT, fcCliSig TEXT, fcCliNum TEXT, fcCliDom TEXT, "
                    + "fcCliCodPos TEXT, fcCliPob TEXT, fcCliProv TEXT, fcCliPed TEXT, fiCliTar INTEGER, "
                    + "fiCliZon INTEGER, fiCliEstab INTEGER, fiCliCan INTEGER, fiCliFide INTEGER, fcCliTplg TEXT, "
                    + "fiCliTipo INTEGER, fiCliFPag INTEGER, fdCliDto REAL, fdCliDtoDOS REAL, fcCliTf1 TEXT, "
                    + "fcCliTlf2 TEXT, fiCliTipFac INTEGER, fiCliDPag1 INTEGER, fiCliDPag2 INTEGER, "
                    + "fiCliDPag3 INTEGER, fcCliVarSW TEXT, fdCliFin REAL, fdCliFinDOS REAL, fiCliRegimen INTEGER, "
                    + "fiCliTabNego INTEGER, fiCliAgencia INTEGER, fcCliRieCero TEXT, fdCliRiesgo REAL, "
                    + "fdCliRiesAcum REAL, fiCliMaxDias INTEGER, fiCliMaxDoc INTEGER, fiCliMaxDocDOS INTEGER, "
                    + "fdCliMaxImp REAL, fiRieDocAcum INTEGER, fcRieAutCla TEXT, fcRieDeFec TEXT, fcRieHaFec TEXT, "
                    + "fcCliSitu TEXT, fiCliTabSuge INTEGER, fcCliPromInt TEXT, fdRieSal REAL, fdRieAlb REAL, "
                    + "fdRieRec REAL, fdRiePed REAL, fdRieD REAL, fdRieDAlb REAL, fdRieDPed REAL, fdRiePCD REAL, "
                    + "fdGPSLatFis REAL, fdGPSLonFis REAL, fdGPSLatPos REAL, fdGPSLonPos REAL, fdGPSLatEnt REAL, "
                    + "fdGPSLonEnt REAL, fcCliMAper TEXT, fcCliMCier TEXT, fcCliTAper TEXT, fcCliTCier TEXT, "
                    + "fdCliDtoMer REAL, fiCliKpi INTEGER, fcCliTabDestNego TEXT, fiCliTabDesta INTEGER)",
            "CREATE TABLE CLIMAIL (fiEM_Ind INTEGER PRIMARY KEY, fcEMCod TEXT, fiEMDE INTEGER, fcEMmail TEXT)",
            "CREATE TABLE CLASES (fiClaInd INTEGER, fcClaTipo TEXT, fcClaClase TEXT, fcClaNombre TEXT)",
            "CREATE TABLE VINCLASES (fcVClaClase TEXT, fcVClaCodigo TEXT, fcVClaTipo TEXT, fiVClaMas INTEGER)",
            "CREATE TABLE NUEVOCLI (fiNCli_Ind INTEGER, fcNCliPed TEXT, fiNCliEje INTEGER, fcNCliSerie TEXT, "
                    + "fiNCliCentro INTEGER, fiNCliTermi INTEGER, fdNCliNumero REAL, fcNCliCod TEXT, fiNCliDE INTEGER, "
                    + "fcNCliNomFis TEXT, fcNCliNomCom TEXT, fcNCliPers TEXT, fcNCliCif TEXT, fcNCliSig TEXT, "
                    + "fcNCliNum TEXT, fcNCliDom TEXT, fcNCliCodPos TEXT, fcNCliPob TEXT, fcNCliProv TEXT, "
                    + "fcNCliTlf TEXT, fcNCliEmail TEXT, fiNCliRegFis INTEGER, fiNCliTar INTEGER, "
                    + "fiNCliTipFac INTEGER, fiNCliEstab INTEGER, fiNCliRutRep INTEGER, fiNCliRutMov INTEGER, "
                    + "fcNCliDias TEXT, fcNCliFreq TEXT, fdNCliLat REAL, fdNCliLon REAL, fcNCliMAper TEXT, "
                    + "fcNCliMCier TEXT, fcNCliTAper TEXT, fcNCliTCier TEXT, fcNCliMotivo TEXT, fcNCliCodBaja TEXT, "
                    + "fiNCliDEBaja INTEGER, fcNCliFecAlta TEXT, fcNCliCheck TEXT, fiNCliAge INTEGER, "
                    + "fiNCliFPag INTEGER, fcNCliPDC TEXT, fcNCliPDT TEXT)",
            "CREATE TABLE NECLIENTES (fiNECli_Ind INTEGER, fcNECliProv TEXT, fcNECliCod TEXT, fiNECliDE INTEGER, "
                    + "fcNECliCodOrigen TEXT, fiNECliTabNego INTEGER)",
            // FrmProteccionDatos reads the new client's town by its NUEVOCLI index under these names.
            "CREATE VIEW NEWCLI AS SELECT fiNCli_Ind AS piFRIndice, fcNCliPob FROM NUEVOCLI",
            "CREATE TABLE ENTREGA (fcETCod TEXT, fiETDE INTEGER, fcETNom TEXT, fcETSig TEXT, fcETDom TEXT, "
                    + "fcETNum TEXT, fcETPob TEXT, fcETPos TEXT, fcETPrv TEXT, fcETTlf1 TEXT)",
            "CREATE TABLE ESTCLI (fcEstArt TEXT, fcEstCli TEXT, fcEstDocum TEXT, fcEstDos TEXT, "
                    + "fcEstFecha TEXT, fdEstAlm REAL, fdEstBas REAL, fdEstCan REAL, fdEstCom REAL, fdEstCsm REAL, "
                    + "fdEstLog REAL, fdEstPrec REAL, fiEstAge INTEGER, fiEstCli_Ind INTEGER, fiEstDE INTEGER, "
                    + "fiEstPre INTEGER, fiEstUni INTEGER)",
            "CREATE TABLE NESTCLI (fcNEstArt TEXT, fcNEstCli TEXT, fcNEstDos TEXT, fcNEstFecha TEXT, "
                    + "fcNEstProv TEXT, fdNEstAlm REAL, fdNEstBas REAL, fdNEstCan REAL, fdNEstCom REAL, "
                    + "fdNEstCsm REAL, fdNEstLog REAL, fdNEstPrec REAL, fiNEstAge INTEGER, fiNEstCli_Ind INTEGER, "
                    + "fiNEstDE INTEGER, fiNEstPre INTEGER, fiNEstUni INTEGER)",
            "CREATE TABLE ORDRUT (fcOrdCli TEXT, fcOrdDias TEXT, fcOrdDiaSem TEXT, fcOrdFreq TEXT, "
                    + "fcOrdSwVis TEXT, fcOrdTurno TEXT, fiOrd_Ind INTEGER, fiOrdDE INTEGER, fiOrdOrden INTEGER, "
                    + "fiOrdRuta INTEGER)",
            "CREATE TABLE ORDENDIA (fcOrdDiaCliente TEXT, fcOrdDiaDia TEXT, fcOrdDiaModificado TEXT, "
                    + "fiOrdDiaDirEnvio INTEGER, fiOrdDiaOrden INTEGER, fiOrdDiaRuta INTEGER)",
            "CREATE TABLE RUTAS (fiRutCod INTEGER, fiRutOrd INTEGER, fcRutNom TEXT)",
            "CREATE TABLE RUTASWW (fiRutWCod INTEGER, fcRutWNom TEXT)",
            "CREATE TABLE INCDAY (fiDayOrd INTEGER, fiDayInc INTEGER, fcDayDes TEXT, fcDaySig TEXT, "
                    + "fdDayImp REAL, fdDayEfe REAL, fcDayFec TEXT, fcDayHora TEXT, fiDayAge INTEGER, fcDayBanco TEXT)",
            "CREATE TABLE AVISOS (FCAVICLI TEXT, fcAviFecha TEXT, fcAviTexto TEXT, fcSiAviso TEXT, "
                    + "fiAviDE INTEGER)",
            "CREATE TABLE MEDIOS (fcMcCli TEXT, fcMcCod TEXT, fcMcMode TEXT, fcMcNom TEXT, fiMcDE INTEGER)",
            "CREATE TABLE DEPOCLI (fcDepArt TEXT, fcDepCli TEXT, fiDepDE INTEGER, fiDepEnviado INTEGER, "
                    + "fiDepRegularizado INTEGER)",
            "CREATE TABLE FICHACAB (fcChacCli TEXT, fcChacDia TEXT, fiChacDE INTEGER)",
            "CREATE TABLE FICHACABN (fcChacNCli TEXT, fcChacNDia TEXT, fcChacNProv TEXT, fiChacNDE INTEGER)",
            "CREATE TABLE FICHAGRE (fcChagArt TEXT, fcChagCli TEXT, fcChagDia TEXT, fcChagTip TEXT, "
                    + "fcChagTipCad TEXT, fdChagAC REAL, fdChagACD REAL, fiChagDE INTEGER, fiChagFam INTEGER, "
                    + "fiChagPress INTEGER)",
            "CREATE TABLE FICHAGREN (fcChagNArt TEXT, fcChagNCli TEXT, fcChagNDia TEXT, fcChagNProv TEXT, "
                    + "fcChagNTip TEXT, fcChagNTipCad TEXT, fdChagNAC REAL, fdChagNACD REAL, fiChagNDE INTEGER, "
                    + "fiChagNFam INTEGER, fiChagNPress INTEGER)",
            "CREATE TABLE OBJETIVOS (fcObjAgr TEXT, FCOBJART TEXT, fcObjAviso TEXT, fcObjClaA TEXT, "
                    + "FCOBJDES TEXT, fcObjEAN TEXT, fcObjFeFin TEXT, fcObjFeIni TEXT, fcObjTip TEXT, "
                    + "FDOBJACTUAL REAL, FDOBJNETO REAL, FDOBJOBJETIVO REAL, FDOBJPOR REAL, FIOBJDIASAGE INTEGER, "
                    + "FIOBJDIASJOB INTEGER, FIOBJDIASLAB INTEGER, fiObjFam INTEGER, fiObjLP INTEGER, "
                    + "fiObjMar INTEGER, fiObjNivel INTEGER, FIOBJPRE INTEGER)",
            "CREATE TABLE ENCUESTASPREG (fiEncPCod INTEGER, fcEncPNom TEXT, fcEncPPreg1 TEXT, "
                    + "fiEncPNumResPreg1 INTEGER, fiEncPTipoResPreg1 INTEGER, fcEncPPreg1Resp1 TEXT, "
                    + "fcEncPPreg1Resp2 TEXT, fcEncPPreg1Resp3 TEXT, fcEncPPreg1Resp4 TEXT, fcEncPPreg1Resp5 TEXT, "
                    + "fcEncPPreg2 TEXT, fiEncPNumResPreg2 INTEGER, fiEncPTipoResPreg2 INTEGER, "
                    + "fiEncPRespEnlace2 INTEGER, fcEncPPreg2Resp1 TEXT, fcEncPPreg2Resp2 TEXT, fcEncPPreg2Resp3 TEXT, "
                    + "fcEncPPreg2Resp4 TEXT, fcEncPPreg2Resp5 TEXT, fcEncPPreg3 TEXT, fiEncPNumResPreg3 INTEGER, "
                    + "fiEncPTipoResPreg3 INTEGER, fiEncPRespEnlace3 INTEGER, fcEncPPreg3Resp1 TEXT, "
                    + "fcEncPPreg3Resp2 TEXT, fcEncPPreg3Resp3 TEXT, fcEncPPreg3Resp4 TEXT, fcEncPPreg3Resp5 TEXT)",
            "CREATE TABLE ENCUESTASRESP (fiEncRCod INTEGER, fiEncRRuta INTEGER, fcEncRCli TEXT, fiEncRDE INTEGER, "
                    + "fcEncRP1R1 TEXT, fcEncRP1R2 TEXT, fcEncRP1R3 TEXT, fcEncRP1R4 TEXT, fcEncRP1R5 TEXT, "
                    + "fcEncRP2R1 TEXT, fcEncRP2R2 TEXT, fcEncRP2R3 TEXT, fcEncRP2R4 TEXT, fcEncRP2R5 TEXT, "
                    + "fcEncRP3R1 TEXT, fcEncRP3R2 TEXT, fcEncRP3R3 TEXT, fcEncRP3R4 TEXT, fcEncRP3R5 TEXT)",
            "CREATE TABLE PEPENCUESTA (fcPepEncCod TEXT, fcPepEncSeg TEXT, fcPepEncTip TEXT, "
                    + "fcPepEncTit TEXT, fiPepEnc_Ind INTEGER)",
            "CREATE TABLE PEPFICHA (fcPepArt TEXT, fcPepNom TEXT, fiPepFam INTEGER, fiPepOrden INTEGER, "
                    + "fiPepPrs INTEGER)",
            "CREATE TABLE PEPOBJ (fcPepObjArt TEXT, fcPepObjCli TEXT, fiPepObj_Ind INTEGER, "
                    + "fiPepObjDE INTEGER, fiPepObjPrs INTEGER)",
            "CREATE TABLE PROVISIONES (fiPrvs_Ind INTEGER, fcPrvsCli TEXT, fiPrvsDE INTEGER, fcPrvsArt TEXT, "
                    + "fiPrvsPress INTEGER, fiPrvsEje INTEGER, fcPrvsSer TEXT, fiPrvsCen INTEGER, fiPrvsTer INTEGER, "
                    + "fdPrvsNum REAL, fcPrvsDocum TEXT, fdPrvsCan REAL, fdPrvsCanS REAL, fiPrvsUnd INTEGER, "
                    + "fiPrvsUndS INTEGER)"
    };

    // Artículos, familias, precios, ofertas, condiciones y promociones
    static final String[] ARTICULOS_ = {
            "CREATE TABLE ARTICULOS (fiArt_Ind INTEGER, fcArtCodigo TEXT, fiArtPrese INTEGER, fcArtDes TEXT, "
                    + "fcArtRes TEXT, fiArtFam INTEGER, fiArtSubf INTEGER, fiArtDiv INTEGER, fiArtGru INTEGER, "
                    + "fiArtFab INTEGER, fiArtMar INTEGER, fiArtSecc INTEGER, fcArtTipArt TEXT, fiArtTiva INTEGER, "
                    + "fdArtTar1 REAL, fdArtTar2 REAL, fdArtTar3 REAL, fdArtTar4 REAL, fdArtTar5 REAL, fdArtTar6 REAL, "
                    + "fcArtDto1 TEXT, fcArtDto2 TEXT, fcArtDto3 TEXT, fcArtDto4 TEXT, fcArtDto5 TEXT, fcArtDto6 TEXT, "
                    + "fcArtSwD TEXT, fcArtTrz TEXT, fcArtRapp TEXT, fcArtDtopp TEXT, fdArtFi REAL, fdArtPV REAL, "
                    + "fiArtGruTR INTEGER, fdArtPesAp REAL, fdArtTol REAL, fdArtMult REAL, fdArtUndCsm REAL, "
                    + "fdArtUndCom REAL, fdArtUndLog REAL, fdArtUndAlm REAL, fdArtSumPes REAL, fdArtSumVol REAL, "
                    + "fdArtSumLar REAL, fdArtSumAnc REAL, fdArtSumAlt REAL, fdArtComPes REAL, fdArtComVol REAL, "
                    + "fdArtComLar REAL, fdArtComAnc REAL, fdArtComAlt REAL, fdArtLogPes REAL, fdArtLogVol REAL, "
                    + "fdArtLogLar REAL, fdArtLogAnc REAL, fdArtLogAlt REAL, fdArtAlmPes REAL, fdArtAlmVol REAL, "
                    + "fdArtAlmLar REAL, fdArtAlmAnc REAL, fdArtAlmAlt REAL, fdArtAlmBase REAL, fdArtLogBase REAL, "
                    + "fcArtDOS TEXT, fcArtGesUnd TEXT, fcArtMed TEXT, fcArtMaxUV TEXT, fdArtSumTam REAL, "
                    + "fcArtSelEAlm TEXT, fcArtEAlm TEXT, fiArtPreEAlm INTEGER, fdArtCanEAlm REAL, fcArtSelEBas TEXT, "
                    + "fcArtEBas TEXT, fiArtPreEBas INTEGER, fdArtCanEBas REAL, fcArtSelELog TEXT, fcArtELog TEXT, "
                    + "fiArtPreELog INTEGER, fdArtCanELog REAL, fcArtSelECom TEXT, fcArtECom TEXT, "
                    + "fiArtPreECom INTEGER, fdArtCanECom REAL, fcArtSelECsm TEXT, fcArtECsm TEXT, "
                    + "fiArtPreECsm INTEGER, fdArtCanECsm REAL, fcArtSelEPes TEXT, fcArtEPes TEXT, "
                    + "fiArtPreEPes INTEGER, fdArtCanEPes REAL, fdArtTara REAL, fcArtVarTara TEXT, fcArtUndComF TEXT, "
                    + "fcArtSiCE TEXT, fcArtSiOfe TEXT, fcArtImagen TEXT, fdArtEnvAlmTar REAL, fcArtEnvAlmTav TEXT, "
                    + "fdArtEnvBasTar REAL, fcArtEnvBasTav TEXT, fdArtEnvLogTar REAL, fcArtEnvLogTav TEXT, "
                    + "fdArtEnvComTar REAL, fcArtEnvComTav TEXT, fdArtEnvCsmTar REAL, fcArtEnvCsmTav TEXT, "
                    + "fdArtEnvPesTar REAL, fcArtEnvPesTav TEXT, fiArtSituacion INTEGER, fiArtAgAlm INTEGER, "
                    + "fiArtAgBas INTEGER, fiArtAgLog INTEGER, fiArtAgCom INTEGER, fiArtAgCsM INTEGER, "
                    + "fiArtAgFra INTEGER, fiArtMinVta INTEGER, fcArtGrefu TEXT, fdArtUndConPorciones REAL, "
                    + "fcArtVarios TEXT, fcArtTipoIva TEXT, fdArtRentabilidad REAL, fcArtUbica TEXT, fcArtSiCata TEXT, "
                    + "fcArtCod TEXT)",
            "CREATE TABLE ARTIDAT (fcDATCod TEXT, fdDATCan REAL, fdDATPreC REAL, fdDATPreP REAL, "
                    + "fdDATPreU REAL, fiDATPres INTEGER)",
            "CREATE TABLE ARTIMG (fcArtImgCod TEXT, fcArtImgFich TEXT, fcArtImgPredet TEXT, "
                    + "fiArtImgDiv INTEGER, fiArtImgFam INTEGER, fiArtImgPrese INTEGER, fiArtImgSubf INTEGER)",
            "CREATE TABLE ARTITRZ (fiArtTRZ_Ind INTEGER, fcArtTRZCod TEXT, fiArtTRZPres INTEGER, "
                    + "fcArtTRZObli TEXT, fcArtTRZPide TEXT, fiArtTRZTipoCla INTEGER, fiArtTRZOrdeCla INTEGER)",
            "CREATE TABLE ARTTEC (fcArtImtCod TEXT, fcArtImtFich TEXT, fcArtImtPredet TEXT, "
                    + "fiArtImt_Ind INTEGER, fiArtImtDiv INTEGER, fiArtImtFam INTEGER, fiArtImtPrese INTEGER, "
                    + "fiArtImtSubf INTEGER)",
            "CREATE TABLE CODBARR (fiBarr_Ind INTEGER, fcBarrCod TEXT, fcBarrArt TEXT, fiBarrPrese INTEGER, "
                    + "fcBarrAgru TEXT, fcBarrTip TEXT)",
            "CREATE TABLE FAMILIAS (fcFamImg TEXT, fcFamNom TEXT, fiFamCod INTEGER, fiFamDiv INTEGER)",
            "CREATE TABLE SUBFAMILIAS (fcSFNom TEXT, fiSFamCod INTEGER, fiSSubfCod INTEGER)",
            "CREATE TABLE DIVISIONES (fcInlNom TEXT, fiDivCod INTEGER)",
            "CREATE TABLE GRUPOS (fiGruCodigo INTEGER, fcGruNombre TEXT)",
            "CREATE TABLE GRUPOSTR (fcGTRTipo TEXT, fdGTRImporte REAL, fiGTRGrupo INTEGER)",
            "CREATE TABLE MARCAS (fiMarCodigo INTEGER, fcMarDescripcion TEXT)",
            "CREATE TABLE SECCIONES (fiSecCodigo INTEGER, fcSecDescripcion TEXT)",
            "CREATE TABLE FABRICANTES (fiFabCodigo INTEGER, fcFabNombre TEXT)",
            "CREATE TABLE AGRUPACIONES (fcAgrNombre TEXT, fiAgrCodigo INTEGER)",
            "CREATE TABLE AGPROMOS (fiAgP_Ind INTEGER, fcAgPAgrupacion TEXT, fcAgPNombre TEXT, "
                    + "fcAgPAviso TEXT, fcAgPDeFec TEXT, fcAgPHaFec TEXT, fcAgPRefeEsta TEXT)",
            "CREATE TABLE AGPROMOSAPLI (fcAgApAgrupacion TEXT, fcAgAPCli TEXT, fdAgAPAplicado REAL, "
                    + "fiAgAPDE INTEGER)",
            "CREATE TABLE AGPROMOSEXC (fcAgExcAgrupacion TEXT, fcAgExcCodigo TEXT, fcAgExcTipoLinea TEXT, "
                    + "fiAgExcLinea INTEGER, fiAgExcMas INTEGER)",
            "CREATE TABLE AGPROMOSLINS (fiAgPLs_Ind INTEGER, FCAGPLSAGRUPACION TEXT, fcAgPLsTipoLinea TEXT, "
                    + "fiAgPLsLinea INTEGER, fiAgPLsSublinea INTEGER, fcAgPLsTipoCodigo TEXT, fcAgPLsCodigo TEXT, "
                    + "fiAgPLsPrese INTEGER, fcAgPLsTipCan TEXT, fdAgPLsCantidad REAL, fdAgPLsCanObli REAL, "
                    + "fdAgPLsCanMax REAL, fcAgPLsTdt TEXT, fdAgPLsDto REAL)",
            "CREATE TABLE CLAVEDTO (fcClaCodigo TEXT, fdClaPorcentaje REAL)",
            "CREATE TABLE CONDIASIG (fiCondiNum INTEGER, fiCondiInd INTEGER, fiCondiNiv INTEGER, "
                    + "fcCondiCli TEXT, fiCondiDE INTEGER, fiCondiZon INTEGER, fiCondiEstab INTEGER, "
                    + "fiCondiCan INTEGER, fiCondiFide INTEGER, fiCondiAgencia INTEGER, fiCondiAge INTEGER, "
                    + "fiCondiVendedor INTEGER, fcCondiTipologia TEXT, fiCondiRutMov INTEGER, fiCondiRutRep INTEGER)",
            "CREATE TABLE CONDIEXC (fcCondiExcClave TEXT, fcCondiExcCodigo TEXT, fiCondiExcDE INTEGER, "
                    + "fiCondiExcNum INTEGER)",
            "CREATE TABLE CONDILIN (fiCondiLNum INTEGER, fiCondiLNiv INTEGER, fcCondiLArt TEXT, "
                    + "fiCondiLPrese INTEGER, fiCondiLGru INTEGER, fiCondiLFam INTEGER, fiCondiLSub INTEGER, "
                    + "fiCondiLDiv INTEGER, fiCondiLSecc INTEGER, fiCondiLFab INTEGER, fiCondiLMar INTEGER, "
                    + "fcCondiLExc TEXT, fcCondiLFec01 TEXT, fcCondiLFec02 TEXT, fcCondiLFec03 TEXT, "
                    + "fcCondiLFec04 TEXT, fcCondiLFec05 TEXT, fcCondiLFec06 TEXT, fcCondiLFec07 TEXT, "
                    + "fcCondiLFec08 TEXT, fcCondiLFec09 TEXT, fcCondiLFec10 TEXT, fcCondiLFec11 TEXT, "
                    + "fcCondiLFec12 TEXT, fcCondiLFec13 TEXT, fcCondiLFec14 TEXT, fcCondiLFec15 TEXT, "
                    + "fcCondiLFec16 TEXT, fcCondiLFec17 TEXT, fcCondiLFec18 TEXT, fcCondiLFec19 TEXT, "
                    + "fcCondiLFec20 TEXT, fcCondiLFec21 TEXT, fcCondiLFec22 TEXT, fcCondiLFec23 TEXT, "
                    + "fcCondiLFec24 TEXT, fcCondiLTip01 TEXT, fcCondiLTip02 TEXT, fcCondiLTip03 TEXT, "
                    + "fcCondiLTip04 TEXT, fcCondiLTip05 TEXT, fcCondiLTip06 TEXT, fcCondiLTip07 TEXT, "
                    + "fcCondiLTip08 TEXT, fcCondiLTip09 TEXT, fcCondiLTip10 TEXT, fcCondiLTip11 TEXT, "
                    + "fcCondiLTip12 TEXT)",
            "CREATE TABLE CONDISLIN (fcCondiSArt TEXT, fdCondiSVal REAL, fiCondiSDiv INTEGER, "
                    + "fiCondiSFab INTEGER, fiCondiSFam INTEGER, fiCondiSGru INTEGER, fiCondiSMar INTEGER, "
                    + "fiCondiSNiv INTEGER, fiCondiSNum INTEGER, fiCondiSPer INTEGER, fiCondiSPrese INTEGER, "
                    + "fiCondiSSecc INTEGER, fiCondiSSub INTEGER, fiCondiSTip INTEGER)",
            "CREATE TABLE DESTAEXC (fcDestExcClave TEXT, fcDestExcCodigo TEXT)",
            "CREATE TABLE DESTALIN (fiDestNum INTEGER, fiDestNiv INTEGER, fcDestArt TEXT, "
                    + "fiDestDestino INTEGER, fiDestGru INTEGER, fiDestFam INTEGER, fiDestSub INTEGER, "
                    + "fiDestDiv INTEGER, fiDestSecc INTEGER, fiDestFab INTEGER, fiDestMar INTEGER, fcDestExc TEXT, "
                    + "fiDestPres INTEGER)",
            "CREATE TABLE NEGOEXC (fcNegExcClave TEXT, fcNegExcCodigo TEXT, fiNegExcDE INTEGER)",
            "CREATE TABLE NEGOLIN (fiNegNum INTEGER, fiNegNiv INTEGER, fcNegArt TEXT, fiNegDestino INTEGER, "
                    + "fiNegGru INTEGER, fiNegFam INTEGER, fiNegSub INTEGER, fiNegDiv INTEGER, fiNegSecc INTEGER, "
                    + "fiNegFab INTEGER, fiNegMar INTEGER, fcNegExc TEXT, fiNegPres INTEGER)",
            "CREATE TABLE NEARTICULOS (fcNEArtCod TEXT, fcNEArtProv TEXT, fiNEArt_Ind INTEGER, "
                    + "fiNEArtPres INTEGER)",
            "CREATE TABLE NEPROVEEDORES (fiNEPro_Ind INTEGER, fcNEProProv TEXT, fcNEProNombre TEXT, "
                    + "fcNEProPromExt TEXT, fcNEProCif TEXT, fcNEProTxt1 TEXT, fcNEProTxt2 TEXT, fcNEProTxt3 TEXT, "
                    + "fcNEProTxt4 TEXT, fcNEProTxt5 TEXT)",
            "CREATE TABLE OFERTAS (fiOfeInd INTEGER, fcOfeArt TEXT, fiOfePres INTEGER, fiOfeDiv INTEGER, "
                    + "fiOfeFam INTEGER, fiOfeSub INTEGER, fiOfeGru INTEGER, fiOfeSecc INTEGER, fiOfeFab INTEGER, "
                    + "fiOfeMar INTEGER, fcOfeCli TEXT, fiOfeDE INTEGER, fiOfeZon INTEGER, fiOfeCanal INTEGER, "
                    + "fiOfeEstab INTEGER, fiOfeRutRep INTEGER, fiOfeAge INTEGER, fiOfeRutMov INTEGER, "
                    + "fiOfeAgencia INTEGER, fiOfeTipo INTEGER, fiOfeNivel INTEGER, fcOfeFecha TEXT, fOfeDeFec TEXT, "
                    + "fOfeHaFec TEXT, fcOfeDesc TEXT, fcOfeObs TEXT, fiOfeObsPres INTEGER, fcOfeUnico TEXT, "
                    + "fiOfeTari INTEGER, fdOfeDto1 REAL, fdOfeDto2 REAL, fdOfeDto3 REAL, fdOfeDto4 REAL, "
                    + "fdOfeDto5 REAL, fdOfeDto6 REAL, fiOfeRed INTEGER, fdOfePre1 REAL, fdOfePre2 REAL, "
                    + "fdOfePre3 REAL, fdOfePre4 REAL, fdOfePre5 REAL, fdOfePre6 REAL, fdOfeCan REAL, fdOfeAdi REAL, "
                    + "fcOfeVarios TEXT, fiOfeApli INTEGER, fiOfeCas INTEGER, fcOfeTipolo TEXT, fiOfeFide INTEGER, "
                    + "fiOfeVendedor INTEGER)",
            "CREATE TABLE OFERTASEXC (fcOfeExcClave TEXT, fcOfeExcCodigo TEXT, fiOfeExcDE INTEGER)",
            "CREATE TABLE OFERTASTAB (fiOfeBNum INTEGER, fiOfeBApli INTEGER, fdOfeBCan01 REAL, "
                    + "fdOfeBCan02 REAL, fdOfeBCan03 REAL, fdOfeBCan04 REAL, fdOfeBCan05 REAL, fdOfeBCan06 REAL, "
                    + "fdOfeBCan07 REAL, fdOfeBCan08 REAL, fdOfeBCan09 REAL, fdOfeBCan10 REAL, fdOfeBPre01 REAL, "
                    + "fdOfeBPre02 REAL, fdOfeBPre03 REAL, fdOfeBPre04 REAL, fdOfeBPre05 REAL, fdOfeBPre06 REAL, "
                    + "fdOfeBPre07 REAL, fdOfeBPre08 REAL, fdOfeBPre09 REAL, fdOfeBPre10 REAL, fcOfeBClave TEXT)",
            "CREATE TABLE OFETABPROCAN (fiOfeTNum INTEGER, fcOfeTClave TEXT, fdOfeTCan01 REAL, "
                    + "fdOfeTCan02 REAL, fdOfeTCan03 REAL, fdOfeTCan04 REAL, fdOfeTCan05 REAL, fdOfeTCan06 REAL, "
                    + "fdOfeTCan07 REAL, fdOfeTCan08 REAL, fdOfeTCan09 REAL, fdOfeTCan10 REAL, fdOfeTAdi01 REAL, "
                    + "fdOfeTAdi02 REAL, fdOfeTAdi03 REAL, fdOfeTAdi04 REAL, fdOfeTAdi05 REAL, fdOfeTAdi06 REAL, "
                    + "fdOfeTAdi07 REAL, fdOfeTAdi08 REAL, fdOfeTAdi09 REAL, fdOfeTAdi10 REAL, fcOfeTTipo TEXT)",
            "CREATE TABLE PROMEXT (fiPromInd INTEGER, fcPromArticulo TEXT, fiPromPrese INTEGER, "
                    + "fiPromDiv INTEGER, fiPromFam INTEGER, fiPromSubfa INTEGER, fiPromGru INTEGER, "
                    + "fiPromSecc INTEGER, fiPromFab INTEGER, fiPromMarca INTEGER, fcPromCliente TEXT, "
                    + "fiPromDirEnvio INTEGER, fiPromZona INTEGER, fiPromEstab INTEGER, fiPromCanal INTEGER, "
                    + "fiPromTipo INTEGER, fdPromCan1 REAL, fdPromCan2 REAL, fiPromApli INTEGER, "
                    + "fiPromObsPres INTEGER, ffPromFechaIni TEXT, ffPromFechaFin TEXT, fcPromDesc TEXT, "
                    + "fiPromNivel INTEGER, fcPromApliFra TEXT, fcPromFecha TEXT, fcPromObs TEXT, "
                    + "fiPromRutMov INTEGER, fiPromAgencia INTEGER, fdPromVal REAL, fiPromRutRep INTEGER, "
                    + "fiPromAge INTEGER, fcPromTipologia TEXT, fiPromFide INTEGER, fiPromVendedor INTEGER, "
                    + "fcPromClaA TEXT, fcPromClaC TEXT, fcPromUnico TEXT, fiPromOrden INTEGER)",
            "CREATE TABLE PROMOCIONESEXC (fcPromExcClave TEXT, fcPromExcCodigo TEXT, "
                    + "fiPromExcDirEnvio INTEGER)",
            "CREATE TABLE PROMODIRREFES (fiPDRf_Ind INTEGER, fcPDRfCodigo TEXT, fcPDRfNombre TEXT, "
                    + "fdPDRfValor REAL, fcPDRfDeFec TEXT, fcPDRfHaFec TEXT)",
            "CREATE TABLE PRXTABPOLPRO (fiPrxTPPNum INTEGER, fcPrxTPPClave TEXT, fdPrxTPPVal1 REAL, "
                    + "fdPrxTPPVal2 REAL, fdPrxTPPVal3 REAL, fdPrxTPPVal4 REAL, fdPrxTPPVal5 REAL, fcPrxTPPArt01 TEXT, "
                    + "fcPrxTPPArt02 TEXT, fcPrxTPPArt03 TEXT, fcPrxTPPArt04 TEXT, fcPrxTPPArt05 TEXT, "
                    + "fcPrxTPPArt06 TEXT, fcPrxTPPArt07 TEXT, fcPrxTPPArt08 TEXT, fcPrxTPPArt09 TEXT, "
                    + "fcPrxTPPArt10 TEXT, fcPrxTPPArt11 TEXT, fcPrxTPPArt12 TEXT, fcPrxTPPArt13 TEXT, "
                    + "fcPrxTPPArt14 TEXT, fcPrxTPPArt15 TEXT, fcPrxTPPArt16 TEXT, fcPrxTPPArt17 TEXT, "
                    + "fcPrxTPPArt18 TEXT, fcPrxTPPArt19 TEXT, fcPrxTPPArt20 TEXT, fiPrxTPPPres01 INTEGER, "
                    + "fiPrxTPPPres02 INTEGER, fiPrxTPPPres03 INTEGER, fiPrxTPPPres04 INTEGER, fiPrxTPPPres05 INTEGER, "
                    + "fiPrxTPPPres06 INTEGER, fiPrxTPPPres07 INTEGER, fiPrxTPPPres08 INTEGER, fiPrxTPPPres09 INTEGER, "
                    + "fiPrxTPPPres10 INTEGER, fiPrxTPPPres11 INTEGER, fiPrxTPPPres12 INTEGER, fiPrxTPPPres13 INTEGER, "
                    + "fiPrxTPPPres14 INTEGER, fiPrxTPPPres15 INTEGER, fiPrxTPPPres16 INTEGER, fiPrxTPPPres17 INTEGER, "
                    + "fiPrxTPPPres18 INTEGER, fiPrxTPPPres19 INTEGER, fiPrxTPPPres20 INTEGER, fdPrxTPPCan01 REAL, "
                    + "fdPrxTPPCan02 REAL, fdPrxTPPCan03 REAL, fdPrxTPPCan04 REAL, fdPrxTPPCan05 REAL, "
                    + "fdPrxTPPCan06 REAL, fdPrxTPPCan07 REAL, fdPrxTPPCan08 REAL, fdPrxTPPCan09 REAL, "
                    + "fdPrxTPPCan10 REAL, fdPrxTPPCan11 REAL, fdPrxTPPCan12 REAL, fdPrxTPPCan13 REAL, "
                    + "fdPrxTPPCan14 REAL, fdPrxTPPCan15 REAL, fdPrxTPPCan16 REAL, fdPrxTPPCan17 REAL, "
                    + "fdPrxTPPCan18 REAL, fdPrxTPPCan19 REAL, fdPrxTPPCan20 REAL, fiPrxTPPNumArt1 INTEGER, "
                    + "fiPrxTPPNumArt2 INTEGER, fiPrxTPPNumArt3 INTEGER, fiPrxTPPNumArt4 INTEGER, "
                    + "fiPrxTPPNumArt5 INTEGER)",
            "CREATE TABLE PRXTABPROCAN (fiPrxTNum INTEGER, fcPrxTClave TEXT, fdPrxTCan01 REAL, "
                    + "fdPrxTCan02 REAL, fdPrxTCan03 REAL, fdPrxTCan04 REAL, fdPrxTCan05 REAL, fdPrxTCan06 REAL, "
                    + "fdPrxTCan07 REAL, fdPrxTCan08 REAL, fdPrxTCan09 REAL, fdPrxTCan10 REAL, fdPrxTAdi01 REAL, "
                    + "fdPrxTAdi02 REAL, fdPrxTAdi03 REAL, fdPrxTAdi04 REAL, fdPrxTAdi05 REAL, fdPrxTAdi06 REAL, "
                    + "fdPrxTAdi07 REAL, fdPrxTAdi08 REAL, fdPrxTAdi09 REAL, fdPrxTAdi10 REAL, fcPrxTTipo TEXT, "
                    + "fcPrxTTipo2 TEXT)",
            "CREATE TABLE PLANTILLAPROM (fiPtr_Ind INTEGER, fiPtrOrden INTEGER, fcPtrArticulo TEXT, "
                    + "fiPtrPrese INTEGER, fcPtrDes TEXT, fiPtrDiv INTEGER, fiPtrFam INTEGER, fiPtrSubF INTEGER, "
                    + "fiPtrGru INTEGER, fiPtrSecc INTEGER, fiPtrFab INTEGER, fiPtrMar INTEGER, fcPtrClaArt TEXT, "
                    + "fiPtrTip INTEGER, fdPtrValDto REAL, fdPtrCan1 REAL, fdPtrCan2 REAL, fcPtrPE TEXT)",
            "CREATE TABLE LOTESPROM (fcLPAviso TEXT, fcLPNom TEXT, fiLPNum INTEGER)",
            "CREATE TABLE LOTESPROMA (fiLPANum INTEGER, fcLPACodigo TEXT, fiLPAPres INTEGER, fdLPACanLog REAL, "
                    + "fdLPACanCom REAL, fdLPACanCsm REAL, fdLPACan REAL, fcLPATipo TEXT, fdLPAValor REAL, "
                    + "fiLPAImp INTEGER)",
            "CREATE TABLE LOTESCLIAP (fcLPPCli TEXT, fdLPPAplicado REAL, fiLPPDE INTEGER, fiLPPNum INTEGER)",
            "CREATE TABLE KITS (fiKts_Ind INTEGER, fcKtsArticulo TEXT, fiKtsPresentacion INTEGER, "
                    + "fcKtsComArticulo TEXT, fiKtsComPresentacion INTEGER, fcKtsDes TEXT, fiKtsOrden INTEGER, "
                    + "fcKtsTipo TEXT, fdKtsCantidad REAL, fcKtsTexto TEXT)",
            "CREATE TABLE RESERVAS (fiRes_Ind INTEGER, fiResAlmacen INTEGER, fcResCliente TEXT, "
                    + "fiResDirEnvio INTEGER, fcResArticulo TEXT, fiResPresentacion INTEGER, fcResFecha TEXT, "
                    + "fiResUnidades INTEGER, fdResCantidad REAL, fdResPrecio REAL)",
            "CREATE TABLE IVAS (fiIvaCod INTEGER, fdIvaIva REAL, fdIvaReq REAL, fcIvaFec TEXT)",
            "CREATE TABLE PROPIOS (fcProArt TEXT, fcPropCli TEXT, fcPropCod TEXT, fcPropNom TEXT, "
                    + "fiPropDE INTEGER, fiPropPres INTEGER)"
    };

    // Documentos de venta, impuestos y cobros
    static final String[] VENTAS_ = {
            "CREATE TABLE PEDIDOSCAB (fcPedido TEXT, fiEje INTEGER, fcSerie TEXT, fiCentro INTEGER, "
                    + "fiTermi INTEGER, fdNumero REAL, fcDocDoc TEXT, fcTipoDoc TEXT, fcDos TEXT, "
                    + "fcFechaMov TEXT, fcFechaSum TEXT, fcHoraMov TEXT, fiAge INTEGER, fiVen INTEGER, "
                    + "fcCliente TEXT, fiDE INTEGER, fcNomFis TEXT, fcNomCom TEXT, fcNIF TEXT, "
                    + "fcFSigla TEXT, fcFDom TEXT, fcFNum TEXT, fcFCodPo TEXT, fcFPob TEXT, fcFProv TEXT, "
                    + "fcProveedor TEXT, fcAlbaranNE TEXT, fcPedidoNE TEXT, fiTari INTEGER, "
                    + "fiAgencia INTEGER, fiCanal INTEGER, fiEstab INTEGER, fiFide INTEGER, "
                    + "fcFacTipologia TEXT, fiRutMov INTEGER, fiRutRepa INTEGER, fiForPago INTEGER, "
                    + "fiRegFis INTEGER, fcRegFisReq TEXT, fcPV TEXT, fcTipoPV TEXT, fcTR TEXT, "
                    + "fcTipoTR TEXT, fiIvaProm INTEGER, fdDtoQto REAL, fdDtoMer REAL, fcFacLog TEXT, "
                    + "fdLogImporte REAL, fcGesFac TEXT, fdGesFacImp REAL, fdFinPorce REAL, "
                    + "fiFinIVA INTEGER, fdFinPorIva REAL, fdFinPorReq REAL, fdFinImp REAL, "
                    + "fdFinCiva REAL, fdFinCreq REAL, fdFianza REAL, fdPagado REAL, fdEfec REAL, "
                    + "fdFacAppsMovil REAL, fdFacTarjeta REAL, fdFacTalon REAL, fdFacPagare REAL, "
                    + "fdFacTransferencia REAL, fdFacPicos REAL, fdFacOtros REAL)",
            "CREATE TABLE PEDIDOSLIN (fiPedLin_Ind INTEGER, fcPed TEXT, fiEje INTEGER, fcSer TEXT, "
                    + "fiCen INTEGER, fiTer INTEGER, fdNum REAL, fiLinea INTEGER, fiSubLinea INTEGER, fcArticulo TEXT, "
                    + "fiPress INTEGER, fcSiPress TEXT, fcSiDOS TEXT, fcDesc TEXT, fiTIVA INTEGER, fcTipArt TEXT, "
                    + "fiSecc INTEGER, fiDiv INTEGER, fiFam INTEGER, fiSf INTEGER, fiGru INTEGER, fiFab INTEGER, "
                    + "fiMar INTEGER, fcSiUnd TEXT, fiMedi INTEGER, fdMulti REAL, fdUCom REAL, fdULog REAL, "
                    + "fdULoB REAL, fdCalB REAL, fdUAlm REAL, fiUnd INTEGER, fdCANAlm REAL, fdCANBas REAL, "
                    + "fdCANLog REAL, fdCANCom REAL, fdCANCsm REAL, fdCan REAL, fcEnvAlmCod TEXT, fiEnvAlmPrs INTEGER, "
                    + "fdEnvAlmTar REAL, fcEnvAlmTaV TEXT, fdEnvAlmCan REAL, fcEnvBasCod TEXT, fiEnvBasPrs INTEGER, "
                    + "fdEnvBasTar REAL, fcEnvBasTaV TEXT, fdEnvBasCan REAL, fcEnvLogCod TEXT, fiEnvLogPrs INTEGER, "
                    + "fdEnvLogTar REAL, fcEnvLogTaV TEXT, fdEnvLogCan REAL, fcEnvComCod TEXT, fiEnvComPrs INTEGER, "
                    + "fdEnvComTar REAL, fcEnvComTaV TEXT, fdEnvComCan REAL, fcEnvCsmCod TEXT, fiEnvCsmPrs INTEGER, "
                    + "fdEnvCsmTar REAL, fcEnvCsmTaV TEXT, fdEnvCsmCan REAL, fcEnvPesCod TEXT, fiEnvPesPrs INTEGER, "
                    + "fdEnvPesTar REAL, fcEnvPesTaV TEXT, fdEnvPesCan REAL, fdTara REAL, fdPrecio REAL, fcTDto TEXT, "
                    + "fdDto REAL, fcDtoPP TEXT, fdIPV REAL, fiGTR INTEGER, fiTR INTEGER, fdITR REAL, fcEsEnv TEXT, "
                    + "fcDep TEXT, fcFia TEXT, fdFia REAL, fdPesAlm REAL, fdPesLog REAL, fdPesCom REAL, fdPesCsm REAL, "
                    + "fdVolAlm REAL, fdVolLog REAL, fdVolCom REAL, fdVolCsm REAL, fiProm INTEGER, fcRet TEXT, "
                    + "fcCoE TEXT, fcCoECla TEXT, fiCoETip INTEGER, fdCoEVal REAL, fiCoEApli INTEGER, "
                    + "fdCoEPreRES REAL, fcCoETipRES TEXT, fdCoEDtoRES REAL, fdCoEPreAJU REAL, fcCoELab TEXT, "
                    + "fcOfe TEXT, fcOfeCla TEXT, fiOfeTip INTEGER, fdOfeValor REAL, fdOfeAdi REAL, fiOfeApli INTEGER, "
                    + "fdOfePreRES REAL, fcOfeTipRES TEXT, fdOfeDtoRES REAL, fcOfeLabel TEXT, fcPrE TEXT, "
                    + "fcPrECla TEXT, fiPrETipo INTEGER, fdPrEVal REAL, fdPrEAdi REAL, fcTrz TEXT, fcRecu TEXT, "
                    + "fcForNum TEXT, fdPrTarifa REAL, fcInci TEXT, fcUltVta TEXT, fdUndCan REAL, fdUndTol REAL, "
                    + "fdTamU REAL, fdTamC REAL, fdPrAju REAL, fcTeleventa TEXT, fcClaveLP TEXT, fcQuinL TEXT, "
                    + "fcHRL TEXT, fcSubv TEXT, fcGesAC TEXT, fdImpu1 REAL, fdImpu2 REAL, fdImpu3 REAL, fdImpu4 REAL, "
                    + "fdImpu5 REAL, fdImpu6 REAL, fcDesc1 TEXT, fcPrEApliFra TEXT, fcPelTipoIva TEXT, "
                    + "fcClasesART TEXT, fcClaveAP TEXT, fdPrEExterna REAL, fcPrERefeEsta TEXT, fiReserva INTEGER, "
                    + "fcProvision TEXT, fcDepoExc TEXT)",
            "CREATE TABLE PEDIDOSIVA (fcIvPed TEXT, fiIvEje INTEGER, fcIvSer TEXT, fiIvCen INTEGER, "
                    + "fiIvTer INTEGER, fdIvNum REAL, fiIvTip INTEGER, fdIvIva REAL, fdIvReq REAL, "
                    + "fdIvSub REAL, fdIvBaD REAL, fdIvDto REAL, fdIvBas REAL, fdIvBasPV REAL, "
                    + "fdIvBasTR REAL, fdIvCiva REAL, fdIvCivaPV REAL, fdIvCivaTR REAL, fdIvCreq REAL, "
                    + "fdIvCreqPV REAL, fdIvCreqTR REAL, fdIvBasProm REAL, fdIvCivaSC REAL, "
                    + "fdIvCreqSC REAL)",
            "CREATE TABLE PEDLINTRZ (fiTRZ_Ind INTEGER, fcTRZPedido TEXT, fiTRZEje INTEGER, fcTRZSerie TEXT, "
                    + "fiTRZCentro INTEGER, fiTRZTermi INTEGER, fdTRZNumero REAL, fiTRZLin INTEGER, fiTRZSub INTEGER, "
                    + "fiTRZNum INTEGER, fdTRZUnd REAL, fdTRZSin REAL, fdTRZCan REAL, fcTRZLote TEXT, fcTRZFCad TEXT, "
                    + "fcTRZFCon TEXT, fcTRZFEnv TEXT, fcTRZFFab TEXT)",
            "CREATE TABLE PEDIMPCAB (fcPicCliente TEXT, fcPicDos TEXT, fcPicFecha TEXT, fcPicNomCom TEXT, "
                    + "fcPicNomFis TEXT, fcPicPed TEXT, fcPicSerie TEXT, fcPicTipoDoc TEXT, fdPicNumero REAL, "
                    + "fiPicCentro INTEGER, fiPicDE INTEGER, fiPicEje INTEGER, fiPicTermi INTEGER)",
            "CREATE TABLE PEDIMPLIN (fcPilArticulo TEXT, fcPilDesc TEXT, fcPilPed TEXT, fcPilRecu TEXT, "
                    + "fcPilSer TEXT, fcPilTipArt TEXT, fdPilCan REAL, fdPilMulti REAL, fdPilNum REAL, "
                    + "fdPilPrecio REAL, fdPilUAlm REAL, fdPilUCom REAL, fdPilULog REAL, fiPilCen INTEGER, "
                    + "fiPilDiv INTEGER, fiPilEje INTEGER, fiPilFam INTEGER, fiPilPress INTEGER, fiPilSf INTEGER, "
                    + "fiPilSubLinea INTEGER, fiPilTer INTEGER, fiPilUnd INTEGER)",
            "CREATE TABLE ENVASELIN (fiLev_Ind INTEGER, fcLevPedido TEXT, fiLevEje INTEGER, fcLevSerie TEXT, "
                    + "fiLevCentro INTEGER, fiLevTermi INTEGER, fdLevNumero REAL, fiLevLinea INTEGER, "
                    + "fiLevSubLinea INTEGER, fcLevArt TEXT, fiLevPres INTEGER, fcLevDOS TEXT, fcLevDesc TEXT, "
                    + "fcLevSwDep TEXT, fdLevEnt REAL, fdLevCamb REAL, fdLevPrecio REAL, fdLevFianza REAL, "
                    + "fdLevDepo REAL, fdLevVenta REAL, fdLevTarCli REAL, fdLevFianCli REAL, fdLevImpDep REAL, "
                    + "fdLevImpVen REAL, fdLevImporte REAL)",
            "CREATE TABLE COBROS (fiCob_Ind INTEGER, fcCobCod TEXT, fiCobEje INTEGER, fcCobSer TEXT, "
                    + "fiCobCen INTEGER, fiCobTer INTEGER, fdCobNum REAL, fiCobVto INTEGER, fcCobDocum TEXT, "
                    + "fcCobDos TEXT, fiCobAgente INTEGER, fcCobFea TEXT, fdCobCobrado REAL, fdCobEfectivo REAL, "
                    + "fcCobFeV TEXT, fcCobHora TEXT, fdCobTotal REAL, fcCobPagare TEXT, fcCobPagVto TEXT, "
                    + "fdCobImpPag REAL, fcCobTip TEXT, fiCobNumDevo INTEGER, fiCobApunte INTEGER, "
                    + "fdCobAppsMovil REAL, fdCobTarjeta REAL, fdCobTalon REAL, fdCobPagare REAL, "
                    + "fdCobTransferencia REAL, fdCobPicos REAL, fdCobOtros REAL, fcCobPagareNum TEXT, "
                    + "fcCobPagareVto TEXT, fiCobMultiple INTEGER)",
            "CREATE TABLE PCOB (fcPcoCod TEXT, fcPcoDocum TEXT, fcPcoDOS TEXT, fcPcoFea TEXT, fcPcoFeV TEXT, "
                    + "fcPcoForm TEXT, fcPcoRes TEXT, fcPcoSer TEXT, fcPcoTip TEXT, fdPcoDeb REAL, fdPcoDocImp REAL, "
                    + "fdPcoHab REAL, fdPcoNum REAL, fiPcoAge INTEGER, fiPcoCen INTEGER, fiPcoDE INTEGER, "
                    + "fiPcoEje INTEGER, fiPcoNumDevo INTEGER, fiPcoTer INTEGER, fiPcoVto INTEGER)",
            "CREATE TABLE PAGARES (fiPGApunte INTEGER, fcPGNum TEXT, fcPGVto TEXT, fdPGImp REAL)",
            "CREATE TABLE TABRENTA (fdRenHasta1 REAL, fdRenValor1 REAL, "
                    + "fdRenHasta2 REAL, fdRenValor2 REAL, fdRenHasta3 REAL, fdRenValor3 REAL, "
                    + "fdRenHasta4 REAL, fdRenValor4 REAL, fdRenHasta5 REAL, fdRenValor5 REAL, "
                    + "fdRenHasta6 REAL, fdRenValor6 REAL, fdRenHasta7 REAL, fdRenValor7 REAL, "
                    + "fdRenHasta8 REAL, fdRenValor8 REAL, fdRenHasta9 REAL, fdRenValor9 REAL, "
                    + "fdRenHasta10 REAL, fdRenValor10 REAL)",
            "CREATE TABLE TABGESFAC (fdGesHasta1 REAL, fdGesValor1 REAL, "
                    + "fdGesHasta2 REAL, fdGesValor2 REAL, fdGesHasta3 REAL, fdGesValor3 REAL, "
                    + "fdGesHasta4 REAL, fdGesValor4 REAL, fdGesHasta5 REAL, fdGesValor5 REAL, "
                    + "fdGesHasta6 REAL, fdGesValor6 REAL, fdGesHasta7 REAL, fdGesValor7 REAL, "
                    + "fdGesHasta8 REAL, fdGesValor8 REAL, fdGesHasta9 REAL, fdGesValor9 REAL, "
                    + "fdGesHasta10 REAL, fdGesValor10 REAL)"
    };

    // Existencias, lotes, cargas, inventarios, regularizaciones y traspasos
    static final String[] ALMACEN_ = {
            "CREATE TABLE ALMACEN (fiAlm_Ind INTEGER, fcAlmCod TEXT, fiAlmPres INTEGER, fcAlmDOS TEXT, "
                    + "fdAlmCan REAL, fdAlmUni REAL)",
            "CREATE TABLE ALMACENII (fcAlmIICod TEXT, fcAlmIIDOS TEXT, fdAlmIICan REAL, fdAlmIIUni REAL, "
                    + "fiAlmII_Ind INTEGER, fiAlmIIPres INTEGER)",
            "CREATE TABLE ALMACENIITRZ (fcTRZIICodigo TEXT, fcTRZIIFecAlta TEXT, fcTRZIIFecCad TEXT, "
                    + "fcTRZIIFecCon TEXT, fcTRZIIFecEnv TEXT, fcTRZIIFecFab TEXT, fcTRZIILote TEXT, "
                    + "fcTRZIILoteInt TEXT, fcTRZIIOtros TEXT, fdTRZIICanti REAL, fdTRZIISinMulti REAL, "
                    + "fdTRZIIUnd REAL, fiTRZII_Ind INTEGER, fiTrzIIPres INTEGER)",
            "CREATE TABLE ALMACENTRZ (fiTRZ_Ind INTEGER, fcTRZCodigo TEXT, fiTrzPres INTEGER, "
                    + "fcTRZLote TEXT, fcTRZFecCad TEXT, fcTRZFecCon TEXT, fcTRZFecEnv TEXT, fcTRZFecFab TEXT, "
                    + "fcTRZOtros TEXT, fdTRZUnd REAL, fdTRZSinMulti REAL, fdTRZCanti REAL, fcTRZLoteInt TEXT, "
                    + "fcTRZFecAlta TEXT)",
            "CREATE TABLE ALMAWW (fiWW_Ind INTEGER, fcWWCod TEXT, fiWWPres INTEGER, fcWWDOS TEXT, "
                    + "fdWWCan REAL, fdWWUni REAL)",
            "CREATE TABLE ALMAWWTRZ (fiWWTRZ_Ind INTEGER PRIMARY KEY, fcWWTRZCodigo TEXT, "
                    + "fiWWTrzPres INTEGER, fcWWTRZLote TEXT, fcWWTRZFecCad TEXT, fcWWTRZFecCon TEXT, "
                    + "fcWWTRZFecEnv TEXT, fcWWTRZFecFab TEXT, fcWWTRZOtros TEXT, fdWWTRZUnd REAL, "
                    + "fdWWTRZSinMulti REAL, fdWWTRZCanti REAL, fcWWTRZLoteInt TEXT, fcWWTRZFecAlta TEXT)",
            "CREATE TABLE EMISORTRZ (fiETRZ_Ind INTEGER, fcETRZCodigo TEXT, fiETRZPres INTEGER, "
                    + "fcETRZLote TEXT, fcETRZFecCad TEXT, fcETRZFecCon TEXT, fcETRZFecEnv TEXT, fcETRZFecFab TEXT, "
                    + "fcETRZOtros TEXT, fdETRZUnd REAL, fdETRZSinMulti REAL, fdETRZCanti REAL, fcETRZLoteInt TEXT, "
                    + "fcETRZFecAlta TEXT)",
            "CREATE TABLE BLOQUEO (fcBloArt TEXT, fiBloPres INTEGER, fcBloLote TEXT, fcBloBloqueado TEXT)",
            "CREATE TABLE INVENTA (fiInv_Ind INTEGER, fcInvArti TEXT, fiInvPress INTEGER, fdInvUnd REAL, "
                    + "fdInvCan REAL, fcInvFecha TEXT, fiSiInven INTEGER)",
            "CREATE TABLE INVTRZ (fiITrz_Ind INTEGER, fcTRZCodigo TEXT, fiTrzPress INTEGER, "
                    + "fiTRZNum INTEGER, fdTRZUnd REAL, fdTRZSinMulti REAL, fdTRZCan REAL, fcTRZLote TEXT, "
                    + "fcTRZFecCad TEXT, fcTRZFecCon TEXT, fcTRZFecEnv TEXT, fcTRZFecFab TEXT)",
            "CREATE TABLE PRECARGA (fiPre_Ind INTEGER, fcPreArti TEXT, fiPrePress INTEGER, fcPreSiUnd TEXT, "
                    + "fdPreUndCan REAL, fdPreUndTol REAL, fiPreMedi INTEGER, fdPreTamU REAL, fdPreTamC REAL, "
                    + "fdPreMulti REAL, fdPreUCom REAL, fdPreULog REAL, fdPreULoB REAL, fdPreCalB REAL, "
                    + "fdPreUAlm REAL, fdPreUnd REAL, fdPreCANAlm REAL, fdPreCANBas REAL, fdPreCANLog REAL, "
                    + "fdPreCANCom REAL, fdPreCANCsm REAL, fdPreCan REAL, fdPreTara REAL, fcPreSiEnv TEXT, "
                    + "fcPreEnvAlmCod TEXT, fiPreEnvAlmPrs INTEGER, fdPreEnvAlmTar REAL, fcPreEnvAlmTaV TEXT, "
                    + "fdPreEnvAlmCan REAL, fcPreEnvBasCod TEXT, fiPreEnvBasPrs INTEGER, fdPreEnvBasTar REAL, "
                    + "fcPreEnvBasTaV TEXT, fdPreEnvBasCan REAL, fcPreEnvLogCod TEXT, fiPreEnvLogPrs INTEGER, "
                    + "fdPreEnvLogTar REAL, fcPreEnvLogTaV TEXT, fdPreEnvLogCan REAL, fcPreEnvComCod TEXT, "
                    + "fiPreEnvComPrs INTEGER, fdPreEnvComTar REAL, fcPreEnvComTaV TEXT, fdPreEnvComCan REAL, "
                    + "fcPreEnvCsmCod TEXT, fiPreEnvCsmPrs INTEGER, fdPreEnvCsmTar REAL, fcPreEnvCsmTaV TEXT, "
                    + "fdPreEnvCsmCan REAL, fcPreEnvPesCod TEXT, fiPreEnvPesPrs INTEGER, fdPreEnvPesTar REAL, "
                    + "fcPreEnvPesTaV TEXT, fdPreEnvPesCan REAL, fcPreTipArt TEXT, fdPreCanPat REAL, fdPreExiCam REAL, "
                    + "fcPreEnviada TEXT)",
            "CREATE TABLE PATRONTER (fcPattArt TEXT, fdPattAlm REAL, fdPattBas REAL, fdPattCan REAL, "
                    + "fdPattCom REAL, fdPattCsm REAL, fdPattLog REAL, fdPattTar REAL, fiPattNum INTEGER, "
                    + "fiPattPre INTEGER, fiPattUni INTEGER)",
            "CREATE TABLE REGULIN (fiRegu_Ind INTEGER, fiReguNum INTEGER, fiReguLin INTEGER, "
                    + "fcReguArti TEXT, fiReguPress INTEGER, fcReguSiUnd TEXT, fdReguUndCan REAL, fdReguUndTol REAL, "
                    + "fiReguMedi INTEGER, fdReguTamU REAL, fdReguTamC REAL, fdReguMulti REAL, fdReguUCom REAL, "
                    + "fdReguULog REAL, fdReguULoB REAL, fdReguCalB REAL, fdReguUAlm REAL, fdReguUnd REAL, "
                    + "fdReguCANAlm REAL, fdReguCANBas REAL, fdReguCanLog REAL, fdReguCANCom REAL, fdReguCANCsm REAL, "
                    + "fdReguCan REAL, fdReguTara REAL, fcReguSiEnv TEXT, fcReguEnvAlmCod TEXT, "
                    + "fiReguEnvAlmPrs INTEGER, fdReguEnvAlmTar REAL, fcReguEnvAlmTaV TEXT, fdReguEnvAlmCan REAL, "
                    + "fcReguEnvBasCod TEXT, fiReguEnvBasPrs INTEGER, fdReguEnvBasTar REAL, fcReguEnvBasTaV TEXT, "
                    + "fdReguEnvBasCan REAL, fcReguEnvLogCod TEXT, fiReguEnvLogPrs INTEGER, fdReguEnvLogTar REAL, "
                    + "fcReguEnvLogTaV TEXT, fdReguEnvLogCan REAL, fcReguEnvComCod TEXT, fiReguEnvComPrs INTEGER, "
                    + "fdReguEnvComTar REAL, fcReguEnvComTaV TEXT, fdReguEnvComCan REAL, fcReguEnvCsmCod TEXT, "
                    + "fiReguEnvCsmPrs INTEGER, fdReguEnvCsmTar REAL, fcReguEnvCsmTaV TEXT, fdReguEnvCsmCan REAL, "
                    + "fcReguEnvPesCod TEXT, fiReguEnvPesPrs INTEGER, fdReguEnvPesTar REAL, fcReguEnvPesTaV TEXT, "
                    + "fdReguEnvPesCan REAL, fcReguTipArt TEXT, fiReguConcepto INTEGER, fcReguSigno TEXT, "
                    + "fcReguFecha TEXT)",
            "CREATE TABLE REGULINTRZ (fiTrzuCod INTEGER, fiTrzuLin INTEGER, fiTrzuNum INTEGER, "
                    + "fdTrzuUnd REAL, fdTrzuSinMulti REAL, fdTrzuCan REAL, fcTrzuLote TEXT, fcTrzuFecCad TEXT, "
                    + "fcTrzuFecCon TEXT, fcTrzuFecEnv TEXT, fcTrzuFecFab TEXT)",
            "CREATE TABLE TRASCAB (fiTrasNum INTEGER, fcTrasFecha TEXT, fiTrasAlmaD INTEGER, "
                    + "fiTrasAge INTEGER, fcTrasHora TEXT)",
            "CREATE TABLE TRASLIN (fiTral_Ind INTEGER, fiTralNum INTEGER, fiTralLin INTEGER, "
                    + "fcTralArti TEXT, fiTralPress INTEGER, fcTralSiUnd TEXT, fdTralUndCan REAL, fdTralUndTol REAL, "
                    + "fiTralMedi INTEGER, fdTralTamU REAL, fdTralTamC REAL, fdTralMulti REAL, fdTralUCom REAL, "
                    + "fdTralULog REAL, fdTralULoB REAL, fdTralCalB REAL, fdTralUAlm REAL, fdTralUnd REAL, "
                    + "fdTralCANAlm REAL, fdTralCANBas REAL, fdTralCanLog REAL, fdTralCANCom REAL, fdTralCANCsm REAL, "
                    + "fdTralCan REAL, fdTralTara REAL, fcTralSiEnv TEXT, fcTralEnvAlmCod TEXT, "
                    + "fiTralEnvAlmPrs INTEGER, fdTralEnvAlmTar REAL, fcTralEnvAlmTaV TEXT, fdTralEnvAlmCan REAL, "
                    + "fcTralEnvBasCod TEXT, fiTralEnvBasPrs INTEGER, fdTralEnvBasTar REAL, fcTralEnvBasTaV TEXT, "
                    + "fdTralEnvBasCan REAL, fcTralEnvLogCod TEXT, fiTralEnvLogPrs INTEGER, fdTralEnvLogTar REAL, "
                    + "fcTralEnvLogTaV TEXT, fdTralEnvLogCan REAL, fcTralEnvComCod TEXT, fiTralEnvComPrs INTEGER, "
                    + "fdTralEnvComTar REAL, fcTralEnvComTaV TEXT, fdTralEnvComCan REAL, fcTralEnvCsmCod TEXT, "
                    + "fiTralEnvCsmPrs INTEGER, fdTralEnvCsmTar REAL, fcTralEnvCsmTaV TEXT, fdTralEnvCsmCan REAL, "
                    + "fcTralEnvPesCod TEXT, fiTralEnvPesPrs INTEGER, fdTralEnvPesTar REAL, fcTralEnvPesTaV TEXT, "
                    + "fdTralEnvPesCan REAL, fcTralTipArt TEXT, fcTralPreparada TEXT)",
            "CREATE TABLE TRASLINTRZ (fiTrzlCod INTEGER, fiTrzlLin INTEGER, fiTrzlNum INTEGER, "
                    + "fdTrzlUnd REAL, fdTrzlSinMulti REAL, fdTrzlCan REAL, fcTrzlLote TEXT, fcTrzlFecCad TEXT, "
                    + "fcTrzlFecCon TEXT, fcTrzlFecEnv TEXT, fcTrzlFecFab TEXT)",
            "CREATE TABLE TRASENV (fiTravNum INTEGER, fcTravArt TEXT, fiTravPres INTEGER, fcTravDOS TEXT, "
                    + "fcTravDesc TEXT, fcTravSwDep TEXT, fdTravEnt REAL, fdTravRec REAL, fdTravDepo REAL, "
                    + "fdTravVenta REAL, fdTravPrecio REAL)",
            "CREATE TABLE ALBCIRCAB (fiAbc_Ind INTEGER, fcAbcCod TEXT, fiAbcEje INTEGER, fiAbcTermi INTEGER, "
                    + "fdAbcNumero REAL, fcAbcAbierta TEXT, fiAbcVehi INTEGER, fcAbcFecha TEXT, fdAbcKM REAL)",
            "CREATE TABLE ALBCIRLIN (fiAbl_Ind INTEGER, fcAblCodigo TEXT, fiAblEje INTEGER, "
                    + "fiAblTermi INTEGER, fdAblNumero REAL, fcAblArt TEXT, fiAblPrese INTEGER, fcAblDesc TEXT, "
                    + "fdAblCarga REAL, fcAblCRE TEXT, fcAblCheck TEXT)",
            "CREATE TABLE ALBCIRHIS (fcHRCod TEXT, fiHREje INTEGER, fcHRPed TEXT, fiHRPedEje INTEGER, "
                    + "fcHRSer TEXT, fiHRCen INTEGER, fiHRPedTer INTEGER, fdHRNum REAL, fiHRTer INTEGER)"
    };

    // Tablas de trabajo (se llenan y vacían en una operación)
    static final String[] TMP_ = {
            "CREATE TABLE TMPAP (fiTmpAP_Ind INTEGER, fcTmpAPTiL TEXT, fiTmpAPLin INTEGER, "
                    + "fiTmpAPSub INTEGER, fcTmpAPCod TEXT, fiTmpAPPress INTEGER, fcTmpAPTipCan TEXT, fdTmpAPCan REAL, "
                    + "fdTmpAPCanObli REAL, fdTmpAPCanMax REAL, fcTmpAPTdt TEXT, fdTmpAPDto REAL)",
            "CREATE TABLE TMPART (fiTmpA_Ind INTEGER, fcTmpATip TEXT, fiTmpALin INTEGER, fcTmpAArt TEXT, "
                    + "fiTmpAPres INTEGER, fiTmpASub INTEGER)",
            "CREATE TABLE TMPCALOFE (fiTmp_Ind INTEGER, fcTmpDos TEXT, fcTmpClave TEXT, fiTmpTipo INTEGER, "
                    + "fdTmpCan REAL, fdTmpImp REAL, fiTmpUltiL INTEGER, fdTmpUltiP REAL, fcTmpNeg TEXT, "
                    + "fcTmpRecu TEXT)",
            "CREATE TABLE TMPCALPROM (fiTmp_Ind INTEGER, fcTmppDos TEXT, fcTmppClave TEXT, "
                    + "fiTmppTipo INTEGER, fdTmppCan REAL, fdTmppImp REAL, fiTmppUltiL INTEGER, fdTmppUltiP REAL, "
                    + "fcTmppNeg TEXT, fcTmppRecu TEXT)",
            "CREATE TABLE TMPCLITAB (fiTmpiTab INTEGER, fiTmpiNiv INTEGER)",
            "CREATE TABLE TMPCOB (fiTmp_Ind INTEGER, fcTmpDoc TEXT, fiTmpEje INTEGER, fcTmpSer TEXT, "
                    + "fiTmpCen INTEGER, fiTmpTer INTEGER, fdTmpNum REAL, fiTmpVto INTEGER, fdPen REAL, fdCob REAL, "
                    + "fdEfe REAL, fcTmpDos TEXT, fcTmpFea TEXT, fcTmpFeV TEXT, fcM TEXT, fdTmpTotDoc REAL, "
                    + "fcTmpPagare TEXT, fcTmpPagVto TEXT, fdTmpImpPag REAL, fcTmpTip TEXT, fiTmpNumDevo INTEGER, "
                    + "fiApunte INTEGER, fdTmpAppsMovil REAL, fdTmpTarjeta REAL, fdTmpTalon REAL, fdTmpPagare REAL, "
                    + "fdTmpTransferencia REAL, fdTmpPicos REAL, fdTmpOtros REAL, fcTmpPagareNum TEXT, "
                    + "fcTmpPagareVto TEXT, fiTmpMultiple INTEGER, fiTmpModif INTEGER)",
            "CREATE TABLE TMPDTO (tmpiOrd INTEGER, tmpdDto REAL, tmpiCas INTEGER, tmpiRed INTEGER, "
                    + "tmpiApl INTEGER)",
            "CREATE TABLE TMPENVASE (fiEnv_Ind INTEGER, fcEnvCod TEXT, fiEnvPres INTEGER, fcEnvDes TEXT, "
                    + "fcEnvTiV TEXT, fcEnvDtoPP TEXT, fcEnvSwDep TEXT, fdEnvEnt REAL, fdEnvCamb REAL, fdEnvDepo REAL, "
                    + "fdEnvVenta REAL, fdEnvPreci REAL, fdEnvFianza REAL, fdEnvImpo REAL, fdEnvTarCli REAL, "
                    + "fdEnvFianCli REAL)",
            "CREATE TABLE TMPFICHA (fiTmpF_Ind INTEGER, fcTmpFArt TEXT, fiTmpFPress INTEGER, "
                    + "fdTmpFCANAlm REAL, fdTmpFCANBas REAL, fdTmpFCANLog REAL, fdTmpFCANCom REAL, fdTmpFCANCsm REAL, "
                    + "fdTmpFCan REAL, fiTmpFFam INTEGER)",
            "CREATE TABLE TMPFICHARTI (fiTmpA_Ind INTEGER, fcTmpAArt TEXT, fiTmpAPress INTEGER, "
                    + "fcTmpADes TEXT, fcTmpATxt TEXT, fcTmpATxt2 TEXT, fiTmpATamanio INTEGER, fcTmpATipo TEXT, "
                    + "fcTmpArtImgFich TEXT, fiTmpArtFam INTEGER, fiTmpArtSubf INTEGER, fiTmpArtDiv INTEGER, "
                    + "fiTmpArtGru INTEGER, fiTmpArtSecc INTEGER, fiTmpArtFab INTEGER, fiTmpArtMar INTEGER)",
            "CREATE TABLE TMPIMP (fiImp_Ind INTEGER, fcImpTip TEXT, fiImpLin INTEGER, fcImpCond TEXT, "
                    + "fcImpTx TEXT, fcImpT1 TEXT, fcImpT2 TEXT, fcImpT3 TEXT, fcImpT4 TEXT, fcImpT5 TEXT, "
                    + "fcImpT6 TEXT, fcImpT7 TEXT, fcImpT8 TEXT, fcImpT9 TEXT, fdImpo REAL, fcImpT10 TEXT, "
                    + "fcImpT11 TEXT, fcImpT12 TEXT, fcImpT13 TEXT, fiAgru INTEGER, fiDecican INTEGER, fcAgru TEXT)",
            "CREATE TABLE TMPIMTRZ (fiImT_Ind INTEGER, fcImTPedido TEXT, fiImTEje INTEGER, fcImTSerie TEXT, "
                    + "fiImTCentro INTEGER, fiImTTermi INTEGER, fdImTNumero REAL, fcImTCodigo TEXT, fiImtPres INTEGER, "
                    + "fiImtOrden INTEGER)",
            "CREATE TABLE TMPINV (INVArt TEXT, INVPress INTEGER, INVDes TEXT, INVCan INTEGER)",
            "CREATE TABLE TMPIVAS (fiTmpTip INTEGER, fdTmpIva REAL, fdTmpReq REAL, fdTmpSub REAL, "
                    + "fdTmpBaD REAL, fdTmpDto REAL, fdTmpBas REAL, fdTmpBasPV REAL, fdTmpBasTR REAL, "
                    + "fdTmpCiva REAL, fdTmpCivaPV REAL, fdTmpCivaTR REAL, fdTmpCreq REAL, "
                    + "fdTmpCreqPV REAL, fdTmpCreqTR REAL, fdTmpBasProm REAL, fdTmpCivaSC REAL, "
                    + "fdTmpCreqSC REAL)",
            "CREATE TABLE TMPNEWART (fiTmpInd INTEGER, fiTmpLin INTEGER, fiTmpSul INTEGER, fcTmpDes TEXT, "
                    + "fcTmpTip TEXT, fcTmpArt TEXT, fiTmpPres INTEGER, fiTmpTip INTEGER, fcTmpCla TEXT, "
                    + "fdTmpCan REAL, fdTmpPrecio REAL)",
            "CREATE TABLE TMPONE (fiONE_ind INTEGER, fcONECod TEXT, fiONEPress INTEGER, fcONEFea TEXT, "
                    + "fcONELote TEXT, fcONEFecCad TEXT, fcONEFecCon TEXT, fcONEFecEnv TEXT, fcONEFecFab TEXT, "
                    + "fcONEOtros TEXT, fcONEInt TEXT, fdONECan REAL, fiONEUnd INTEGER, fiONESin INTEGER, "
                    + "fcONEAgru TEXT)",
            "CREATE TABLE TMPPAGARES (fiTPgApunte INTEGER, fcTPgNum TEXT, fcTPgVto TEXT, fdTPgImp REAL)",
            "CREATE TABLE TMPPAGCOB (fiTPC_Ind INTEGER, fiTPCApunte INTEGER, fcTPCNum TEXT, fcTPCVto TEXT, "
                    + "fdTPCImp REAL)",
            "CREATE TABLE TMPREENVIO (fcTRDato TEXT, fdTRTot REAL, fdTRCob REAL, fdTREfe REAL, fcTRTipo TEXT)",
            "CREATE TABLE TMPSELAS (fiSelOrd INTEGER, fcSelArt TEXT, fiSelPres INTEGER, fdSelCan REAL)",
            "CREATE TABLE TMPTRZ (fiTmpTRZ_ind INTEGER, fiTmpTRZLin INTEGER, fiTmpTRZSub INTEGER, "
                    + "fiTmpTRZOrden INTEGER, fcTmpTRZCod TEXT, fcTmpTRZFea TEXT, fcTmpTRZLote TEXT, "
                    + "fcTmpTRZFecCad TEXT, fcTmpTRZFecCon TEXT, fcTmpTRZFecEnv TEXT, fcTmpTRZFecFab TEXT, "
                    + "fcTmpTRZOtros TEXT, fcTmpTRZInt TEXT, fdTmpTRZCan REAL, fiTmpTRZUnd INTEGER, "
                    + "fiTmpTRZSin INTEGER)",
            "CREATE TABLE TMPW (fiTmpW_Ind INTEGER, fcWCod TEXT, fiWPrese INTEGER, fcWDes TEXT, "
                    + "fdWCanVen REAL, fdWCanDev REAL, fiWFam INTEGER, fiWSubf INTEGER, fiWDiv INTEGER, fcWTip TEXT, "
                    + "fdWMult REAL, fiWUnd INTEGER, fdWUndCom REAL, fdWUndLog REAL, fdWUndAlm REAL)",
            "CREATE TABLE TMPXMA (fiXma_Ind INTEGER, fcXmaCodigo TEXT, fiXmaPres INTEGER, fdXmaUnd REAL, "
                    + "fdXmaCan REAL, fdXmaSin REAL)",
            "CREATE TABLE TMPXMA2 (fiXma_Ind INTEGER, fcXmaCodigo TEXT, fiXmaPres INTEGER, fdXmaUnd REAL, "
                    + "fdXmaCan REAL, fdXmaSin REAL, fiXmaNumLin INTEGER)",
            "CREATE TABLE TMPXML (fiXml_Ind INTEGER, fcXmlCodigo TEXT, fiXmlPres INTEGER, fiXmlNum INTEGER, "
                    + "fdXmlUnd REAL, fdXmlCan REAL, fcXmlLote TEXT, fcXmlFecCad TEXT, fcXmlFecCon TEXT, "
                    + "fcXmlFecEnv TEXT, fcXmlFecFab TEXT, fdXmlSin REAL)",
            // Copia de TMPXML que guarda una asignación de lotes interrumpida (GestorTmpXml)
            "CREATE TABLE TMPXMLCOPIA (fiXml_Ind INTEGER, fcXmlCodigo TEXT, fiXmlPres INTEGER, fiXmlNum INTEGER, "
                    + "fdXmlUnd REAL, fdXmlCan REAL, fcXmlLote TEXT, fcXmlFecCad TEXT, fcXmlFecCon TEXT, "
                    + "fcXmlFecEnv TEXT, fcXmlFecFab TEXT, fdXmlSin REAL)"
    };
}
