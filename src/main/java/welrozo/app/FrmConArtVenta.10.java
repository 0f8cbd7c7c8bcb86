package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import java.util.ArrayList;
import welrozo.beans.Articulo;

/**
 * Activity that searches articles, narrowing results through the lines of the negotiation table
 * and, optionally, the featured table.
 */
public class FrmConArtVenta extends Activity {

    private SQLiteDatabase db;
    private String cQuery;

    private ArrayList<Articulo> Lista_articulo = new ArrayList<Articulo>();
    /**
     * Set by every level 2-8 line and cleared at the end of Negociados.
     */
    private boolean plNegociados = false;

    private boolean plPrimera = true;
    private EditText etbusqueda;
    private String cbusqueda;
    /**
     * piTabNego and piTabDesta select the NEGOLIN and DESTALIN line sets that are read.
     */
    private int piTabNego, piTabDesta;
    /**
     * A value of 1 makes Negociados also walk the DESTALIN lines after the negotiation lines.
     */
    private int piTabDestaNeg;
    /**
     * -1 lets the contains search use the level join; any other value calls the manufacturer
     * helper without it.
     */
    private int piFabricante;

    // Recorre las lineas de negociacion (y de destacados si procede) y lanza la consulta con el join de cada nivel
    private void Negociados(boolean lExi, boolean lContien, boolean lcomienza) {
        // Cleared once here, not per line or per pass.
        Lista_articulo.clear();
        Cursor cr;
        boolean lPrim = true;
        int iNivel, iDiv, iFam, iSub, iGru, iSecc, iMarca, iFab, iNivelAnt = 0, iDestino;
        String cExc = "";
        String cTabNeg = "";
        // lOk starts true, so the first line read always triggers a query, whatever its level.
        // After each query it is reset, and only levels 2 to 8 set it again, so later level-1
        // lines never query on their own.
        boolean lOk = true;
        try {
            plPrimera = true;
            // This local cQuery hides the field of the same name, which is left unchanged.
            // Ordering by level processes lines from level 1 upward, so level-1 article joins come
            // before the classification levels.
            String cQuery = "Select * from NEGOliN where fiNegNum = " + piTabNego + " Order by fiNegNum ,fiNegNiv";
            cr = db.rawQuery(cQuery, null);
            if (cr.moveToFirst()) {
                do {
                    if (lPrim) {

                        plPrimera = true;

                    }
                    // Columns are read by position from SELECT *, so these indexes follow the
                    // table's column order: 1 level, 3 destination, 4 group, 5 family, 6
                    // subfamily, 7 division, 8 section, 9 manufacturer, 10 brand, 11 exclusion
                    // key.
                    iNivel = cr.getInt(1);
                    iDiv = cr.getInt(7);
                    iFam = cr.getInt(5);
                    iSub = cr.getInt(6);
                    iGru = cr.getInt(4);
                    iSecc = cr.getInt(8);
                    iMarca = cr.getInt(10);
                    iFab = cr.getInt(9);
                    iDestino = cr.getInt(3);
                    // Single quotes are doubled because the key is spliced into a SQL literal, so
                    // A'B becomes A''B. A null key throws here and ends in the catch block.
                    cExc = cr.getString(11).replace("'", "''");
                    // A run of consecutive level-1 lines builds the article-code join only once.
                    // That join is not filtered by level, so it matches every article line of this
                    // negotiation number.
                    if (iNivel == 1 && iNivelAnt != 1) {

                        // Destination 1000 joins on article code only. Any other destination also
                        // requires the presentation to match.
                        if (iDestino != 1000) {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fcArtCodigo=NEGOLIN.fcNegArt AND" + " ARTICULOS.fiArtPrese=NEGOLIN.fiNegPres AND NEGOLIN.fiNegNum = " + piTabNego + ")) ";
                        }
                        if (iDestino == 1000) {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fcArtCodigo=NEGOLIN.fcNegArt and NEGOLIN.fiNegNum = " + piTabNego + ")) ";
                        }


                    }

                    // Levels 2 to 8 each replace cTabNeg with a join on one classification column:
                    // 2 division, 3 family plus subfamily, 4 family, 5 group, 6 section, 7
                    // manufacturer, 8 brand. Each such line then runs its own query.
                    if (iNivel == 2) {

                        lOk = true;
                        plNegociados = true;
                        // An exclusion key of "0" adds no NEGOEXC join. Any other key also joins
                        // NEGOEXC on fcNegExcClave, keeping articles whose code differs from an
                        // excluded code.
                        if (cExc.equals("0")) {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtDiv=NEGOLIN.fiNegDiv AND " + " NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegDiv = " + iDiv + "))";
                        } else {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtDiv=NEGOLIN.fiNegDiv AND " + " NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegDiv = " + iDiv + "))";
                            cTabNeg += "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo " + " and NEGOEXC.fcNegExcClave = '" + cExc + "'" + "))";
                        }
                    }
                    if (iNivel == 3) {

                        lOk = true;
                        plNegociados = true;
                        if (cExc.equals("0")) {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFam=NEGOLIN.fiNegFam AND ARTICULOS.fiArtSubf=NEGOLIN.fiNegSub and " + " NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegFam = " + iFam + " and NEGOLIN.fiNegSub = " + iSub + " )) ";
                        } else {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFam=NEGOLIN.fiNegFam AND ARTICULOS.fiArtSubf=NEGOLIN.fiNegSub and " + " NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegFam = " + iFam + " and NEGOLIN.fiNegSub = " + iSub + " )) ";
                            cTabNeg += "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> " + "NEGOEXC.fcNegExcCodigo and " + " NEGOEXC.fcNegExcClave = '" + cExc + "'))";
                        }
                    }

                    if (iNivel == 4) {

                        lOk = true;
                        plNegociados = true;
                        if (cExc.equals("0")) {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFam=NEGOLIN.fiNegFam " + "and  NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegFam = " + iFam + ")) ";

                        } else {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFam=NEGOLIN.fiNegFam and  NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegFam = " + iFam + ")) ";
                            cTabNeg += "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo and " + "NEGOEXC.fcNegExcClave = '" + cExc + "'))";
                        }
                    }
                    if (iNivel == 5) {

                        lOk = true;
                        plNegociados = true;
                        if (cExc.equals("0")) {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtGru=NEGOLIN.fiNegGru and  NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegGru = " + iGru + " )) ";
                        } else {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtGru=NEGOLIN.fiNegGru and  NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegGru = " + iGru + " )) ";
                            cTabNeg += "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo and " + " NEGOEXC.fcNegExcClave = '" + cExc + "'))";
                        }
                    }
                    if (iNivel == 6) {

                        lOk = true;
                        plNegociados = true;
                        if (cExc.equals("0")) {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtSecc=NEGOLIN.fiNegSecc and  NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegSecc = " + iSecc + " )) ";
                        } else {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtSecc=NEGOLIN.fiNegSecc and  NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegSecc = " + iSecc + " )) ";
                            cTabNeg += "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo " + " and NEGOEXC.fcNegExcClave = '" + cExc + "'" + "))";
                        }
                    }
                    if (iNivel == 7) {

                        lOk = true;
                        plNegociados = true;
                        if (cExc.equals("0")) {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFab=NEGOLIN.fiNegFab and  NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegFab = " + iFab + " )) ";
                        } else {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFab=NEGOLIN.fiNegFab and  NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegFab = " + iFab + " )) ";
                            cTabNeg += "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo " + " and NEGOEXC.fcNegExcClave = '" + cExc + "'" + "))";
                        }
                    }
                    if (iNivel == 8) {

                        lOk = true;
                        plNegociados = true;
                        if (cExc.equals("0")) {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtMar=NEGOLIN.fiNegMar and  NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegMar = " + iMarca + ")) ";
                        } else {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtMar=NEGOLIN.fiNegMar and  NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegMar = " + iMarca + ")) ";
                            cTabNeg += "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo " + " and NEGOEXC.fcNegExcClave = '" + cExc + "'" + "))";
                        }
                    }

                    // A query runs only in the contains or starts-with modes; with both flags
                    // false nothing is searched. Both starts-with branches make the same call
                    // whatever lExi is.
                    if (lOk) {
                        if (!lContien) {
                            if (lcomienza) {
                                if (lExi) {
                                    consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, cTabNeg);
                                } else {
                                    consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, cTabNeg);
                                }
                            }
                        } else {
                            if (lExi) {
                                consultaPContiene(etbusqueda.getText().toString(), cbusqueda, cTabNeg);
                            } else {
                                if (piFabricante == -1) {
                                    consultaContiene(etbusqueda.getText().toString(), cbusqueda, cTabNeg);
                                } else {
                                    // When piFabricante is anything other than -1, the level join
                                    // is not passed on and an empty string goes instead.
                                    consultaContieneFab(etbusqueda.getText().toString(), cbusqueda, "");

                                }
                            }
                        }
                        lOk = false;
                    }
                    iNivelAnt = iNivel;
                } while (cr.moveToNext());
            }
            // The featured pass runs only when piTabDestaNeg is 1. The negotiation cursor is
            // closed before the variable is reused for the new query.
            if (piTabDestaNeg == 1) {
                cr.close();
                cQuery = "Select * from DESTALIN where fiDestNum = " + piTabDesta + " Order by fiDestNum ,fiDestNiv";
                cr = db.rawQuery(cQuery, null);
                // lOk is not reset before this loop. It is false whenever the negotiation pass
                // read any line, so a level-1 line here queries only if that pass found no lines.
                if (cr.moveToFirst()) {
                    do {
                        if (lPrim) {

                            plPrimera = true;

                        }
                        // DESTALIN is read with the same column positions as NEGOLIN.
                        iNivel = cr.getInt(1);
                        iDiv = cr.getInt(7);
                        iFam = cr.getInt(5);
                        iSub = cr.getInt(6);
                        iGru = cr.getInt(4);
                        iSecc = cr.getInt(8);
                        iMarca = cr.getInt(10);
                        iFab = cr.getInt(9);
                        iDestino = cr.getInt(3);
                        cExc = cr.getString(11).replace("'", "''");
                        if (iNivel == 1 && iNivelAnt != 1) {

                            if (iDestino != 1000) {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fcArtCodigo=DESTALIN.fcDestArt AND" + " ARTICULOS.fiArtPrese=DESTALIN.fiDestPres AND DESTALIN.fiDestNum = " + piTabDesta + ")) ";
                            }
                            if (iDestino == 1000) {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fcArtCodigo=DESTALIN.fcDestArt and DESTALIN.fiDestNum = " + piTabDesta + ")) ";
                            }


                        }

                        // Same level-to-column mapping as the negotiation pass, built against
                        // DESTALIN and DESTAEXC.
                        if (iNivel == 2) {

                            lOk = true;
                            plNegociados = true;
                            if (cExc.equals("0")) {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtDiv=DESTALIN.fiDestDiv AND " + " DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestDiv = " + iDiv + "))";
                            } else {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtDiv=DESTALIN.fiDestDiv AND " + " DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestDiv = " + iDiv + "))";
                                cTabNeg += "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo <> DESTAEXC.fcDestExcCodigo " + " and DESTAEXC.fcDestExcClave = '" + cExc + "'" + "))";
                            }
                        }
                        if (iNivel == 3) {

                            lOk = true;
                            plNegociados = true;
                            if (cExc.equals("0")) {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtFam=DESTALIN.fiDestFam AND ARTICULOS.fiArtSubf=DESTALIN.fiDestSub and " + " DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestFam = " + iFam + " and DESTALIN.fiDestSub = " + iSub + " )) ";
                            } else {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtFam=DESTALIN.fiDestFam AND ARTICULOS.fiArtSubf=DESTALIN.fiDestSub and " + " DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestFam = " + iFam + " and DESTALIN.fiDestSub = " + iSub + " )) ";
                                cTabNeg += "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo <> " + "DESTAEXC.fcDestExcCodigo and " + " DESTAEXC.fcDestExcClave = '" + cExc + "'))";
                            }
                        }

                        if (iNivel == 4) {

                            lOk = true;
                            plNegociados = true;
                            if (cExc.equals("0")) {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtFam=DESTALIN.fiDestFam " + "and  DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestFam = " + iFam + ")) ";

                            } else {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtFam=DESTALIN.fiDestFam and  DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestFam = " + iFam + ")) ";
                                cTabNeg += "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo <> DESTAEXC.fcDestExcCodigo and " + "DESTAEXC.fcDestExcClave = '" + cExc + "'))";
                            }
                        }
                        if (iNivel == 5) {

                            lOk = true;
                            plNegociados = true;
                            if (cExc.equals("0")) {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtGru=DESTALIN.fiDestGru and  DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestGru = " + iGru + " )) ";
                            } else {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtGru=DESTALIN.fiDestGru and  DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestGru = " + iGru + " )) ";
                                cTabNeg += "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo <> DESTAEXC.fcDestExcCodigo and " + " DESTAEXC.fcDestExcClave = '" + cExc + "'))";
                            }
                        }
                        if (iNivel == 6) {

                            lOk = true;
                            plNegociados = true;
                            if (cExc.equals("0")) {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtSecc=DESTALIN.fiDestSecc and  DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestSecc = " + iSecc + " )) ";
                            } else {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtSecc=DESTALIN.fiDestSecc and  DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestSecc = " + iSecc + " )) ";
                                cTabNeg += "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo <> DESTAEXC.fcDestExcCodigo " + " and DESTAEXC.fcDestExcClave = '" + cExc + "'" + "))";
                            }
                        }
                        if (iNivel == 7) {

                            lOk = true;
                            plNegociados = true;
                            if (cExc.equals("0")) {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtFab=DESTALIN.fiDestFab and  DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestFab = " + iFab + " )) ";
                            } else {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtFab=DESTALIN.fiDestFab and  DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestFab = " + iFab + " )) ";
                                cTabNeg += "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo <> DESTAEXC.fcDestExcCodigo " + " and DESTAEXC.fcDestExcClave = '" + cExc + "'" + "))";
                            }
                        }
                        if (iNivel == 8) {

                            lOk = true;
                            plNegociados = true;
                            if (cExc.equals("0")) {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtMar=DESTALIN.fiDestMar and  DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestMar = " + iMarca + ")) ";
                            } else {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtMar=DESTALIN.fiDestMar and  DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestMar = " + iMarca + ")) ";
                                cTabNeg += "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo <> DESTAEXC.fcDestExcCodigo " + " and DESTAEXC.fcDestExcClave = '" + cExc + "'" + "))";
                            }
                        }

                        // Same dispatch as the negotiation pass; only the order of the contains
                        // and starts-with tests differs.
                        if (lOk) {
                            if (lContien) {
                                if (lExi) {
                                    consultaPContiene(etbusqueda.getText().toString(), cbusqueda, cTabNeg);
                                } else {
                                    if (piFabricante == -1) {
                                        consultaContiene(etbusqueda.getText().toString(), cbusqueda, cTabNeg);
                                    } else {
                                        consultaContieneFab(etbusqueda.getText().toString(), cbusqueda, "");

                                    }

                                }

                            } else {
                                if (lcomienza) {
                                    if (lExi) {
                                        consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, cTabNeg);
                                    } else {
                                        consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, cTabNeg);
                                    }
                                }
                            }
                            lOk = false;
                        }
                        iNivelAnt = iNivel;
                    } while (cr.moveToNext());
                }
            }

            // The flag is cleared only after both passes. Every query issued after the first level
            // 2-8 line therefore sees plNegociados true. If an exception is thrown, it stays as
            // last set.
            plNegociados = false;
            cr.close();

        } catch (Exception e) {
            // Any failure, including one inside the query helpers, shows this message and closes
            // the activity.
            Aviso("Error al cargar articulos negociados");
            finish();
        }

    }

}
