/*
 * Lists the IncDay rows with a signed total and lets the user edit or delete a row. onCreateView
 * opens the database through GestorBD, builds the managers on it, loads the General settings, and
 * fills the list only when gestorINCDAY.HayInci() returns true. The static FrmVPGastos.lBanco flag
 * picks which rows are listed. The host activity must implement llamadasActivity. It handles going
 * back, editing a row by its fiDayOrd order, and the notice that the view exists. A long press
 * asks for confirmation, deletes the row and reloads it. Each reload restores the saved scroll
 * position.
 */
package welrozo.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.LinGastosAdapter;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorIncDay;
import welrozo.beans.General;
import welrozo.beans.IncDay;
import welrozo.beans.MdShared;

public class FrmLineasGastos extends Fragment
{
    //region Variables
    private int piPosition;
    /**
     * piPosition and piOffset hold the list's scroll state: a row index and the top pixel offset
     * of the first visible child. They are saved on click or long press and restored by
     * setSelectionFromTop after each reload.
     */
    private int piOffset;
    private Button btnSalir;
    private Button btnMas;
    private String pcResp;
    /**
     * Set in onCreateView and read again in onViewCreated, so the host is notified only when lines
     * were drawn.
     */
    private boolean plTieneLineas;

    /**
     * Kept as a field so the dialog's button listeners can dismiss it.
     */
    private Dialog customDialog = null;

    //Base de datos
    llamadasActivity mllamar;
    /**
     * Writable database from AbrirBD, and set to null in onDestroyView. DibujaLinea reopens it
     * when the database it is given is null.
     */
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    /**
     * fiDayOrd order of the row last tapped or long-pressed. BorraLinea deletes by this value.
     */
    private int piLinea;
    private TextView tvTitu;
    private TextView tvTot;

    //Gestores
    private GestorGeneral gestorGEN;
    private GestorIncDay gestorINCDAY;


    //Beans
    private General oGeneral;

    private IncDay oIncDay;
    /**
     * Reused on every load and cleared first, so each new adapter gets only the rows of the
     * current query.
     */
    private ArrayList<IncDay> Lista_traslin = new ArrayList<>();
    private ListView lvLinRec;
    /**
     * Closed in CargarLineas' finally block after every load.
     */
    private Cursor crLINREC;

    //  endregion

    // region Eventos del fragment
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }


    public static FrmLineasGastos newInstance(int index)
    {
        FrmLineasGastos fragment = new FrmLineasGastos();

        return fragment;
    }


    @Override
    public void onAttach(Context activity)
    {

        super.onAttach(activity);
        try
        {
            // Checking here makes a host without llamadasActivity fail at attach time, not on the
            // first button press or row tap.
            if (!(activity instanceof llamadasActivity))
            {
                throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
            } else
            {
                mllamar = (llamadasActivity) activity;
            }
        } catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " se debe implementar PintarListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.pantalla_lineasgastos, container, false);
        getActivity().setTitle("Lineas Gastos");

        setHasOptionsMenu(true);

        tvTitu = view.findViewById(R.id.lblTitu);
        // FrmVPGastos.lBanco is static state shared with another class. It sets this title and
        // also the row filter in CargarLineas.
        if (FrmVPGastos.lBanco)
            tvTitu.setText("Ingresos en banco");

        lvLinRec = view.findViewById(R.id.lvlineasPed);
        tvTot = view.findViewById(R.id.tvTot);

        btnSalir = view.findViewById(R.id.btnSalir);
        btnMas = view.findViewById(R.id.btnMas);

        //Recogemos el evento del click sobre el boton.
         btnSalir.setOnClickListener(new View.OnClickListener()
         {
             @Override
             public void onClick(View v)
             {
                 mllamar.Volver();
             }
         });

        btnMas.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mllamar.Volver();
            }
        });

        // The managers below are built on db, so the database has to be opened first.
        AbrirBD();

        //Cargamos la info de los gestores
        gestorGEN = new GestorGeneral(db);
        gestorINCDAY = new GestorIncDay(db);

        CargaGenerales(); //Cargamos los parametros generales

        // With no rows the list stays empty and no total is shown.
        plTieneLineas = gestorINCDAY.HayInci();

        if (plTieneLineas)
            DibujaLinea(db);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // onViewCreated runs after onCreateView returns, so MoveraLineas reaches the host only
        // once the view exists.
        super.onViewCreated(view, savedInstanceState);
        //Aviso "Le" decimos que ya ha creado la vista
        if (plTieneLineas)
            mllamar.MoveraLineas();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // db is nulled so that a later DibujaLinea call opens a fresh connection.
        if (myBDAdapter != null)
            myBDAdapter.close();
        db = null;
    }

    //endregion

    public void DibujaLinea(SQLiteDatabase db)
    {
        try
        {
            // CargarLineas reads the db field, which AbrirBD sets, not this parameter.
            if (db == null)
                AbrirBD();

            CargarLineas();
        } catch (Exception e)
        {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    // Cargamos las lineas en el ListView
    public void CargarLineas()
    {
        // The total counts every row, including those the bank filter hides. A row with column 3
        // equal to "2" subtracts column 4, and any other value adds it. For example, rows ("1",
        // 50) and ("2", 20) give 30.
        float dTotal = 0;

        try
        {

            // Ordering by fiDayOrd makes the list follow the order numbers that edit and delete
            // use.
            String cQuery = "SELECT * FROM IncDay ORDER BY fiDayOrd ";

            crLINREC = db.rawQuery(cQuery, null);
            Lista_traslin.clear();

            if (crLINREC.moveToFirst())
            {
                do
                {
                    if (crLINREC.getString(3).trim().equals("2"))
                        dTotal = dTotal - crLINREC.getFloat(4);
                    else
                        dTotal = dTotal + crLINREC.getFloat(4);

                    // In bank mode only rows whose column 9 is "1" are listed, and otherwise only
                    // rows with "0". Rows with any other value still count in the total but never
                    // appear.
                    if (FrmVPGastos.lBanco)
                    {
                        if (crLINREC.getString(9).trim().equals("1"))
                        {
                            // Columns 0 to 8 are passed by position, so the IncDay table's column
                            // order must match the constructor's parameter order.
                            oIncDay = new IncDay(crLINREC.getInt(0)
                                    , crLINREC.getInt(1)
                                    , crLINREC.getString(2)
                                    , crLINREC.getString(3)
                                    , crLINREC.getFloat(4)
                                    , crLINREC.getFloat(5)
                                    , crLINREC.getString(6)
                                    , crLINREC.getString(7)
                                    , crLINREC.getInt(8));

                            Lista_traslin.add(oIncDay);
                        }
                    } else
                    {
                        //ingresos en mano
                        if (crLINREC.getString(9).trim().equals("0"))
                        {
                            oIncDay = new IncDay(crLINREC.getInt(0)
                                    , crLINREC.getInt(1)
                                    , crLINREC.getString(2)
                                    , crLINREC.getString(3)
                                    , crLINREC.getFloat(4)
                                    , crLINREC.getFloat(5)
                                    , crLINREC.getString(6)
                                    , crLINREC.getString(7)
                                    , crLINREC.getInt(8));

                            Lista_traslin.add(oIncDay);
                        }
                    }


                } while (crLINREC.moveToNext());
            }

            // The total is formatted with two decimals.
            tvTot.setText(MdShared.fFormataVer(dTotal,2));

            //Seteamos information pack en el listView con el objeto adapter
            LinGastosAdapter adapter = new LinGastosAdapter(getActivity(), Lista_traslin);
            lvLinRec.setAdapter(adapter);

            // On the first load both values are 0, so the list starts at the top.
            lvLinRec.setSelectionFromTop(piPosition, piOffset);

            OcultaTeclado();

            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id)
                {

                    // A long press saves the first visible row, not the pressed one, so after a
                    // delete the list keeps the same scroll.
                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();

                    LinGastosAdapter LinRec = (LinGastosAdapter) parent.getAdapter();
                    // The list is filtered, so its position differs from the row's key. getOrden
                    // turns the position into the fiDayOrd order.
                    piLinea = LinRec.getOrden(position);  //Sacamos el orden de la linea

                    DialogAnu();  //Llamamos

                    return true;
                }
            });

            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {

                    // A tap saves the tapped position as the index to restore, so on return that
                    // row is at the top.
                    piPosition = position;
                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();

                    LinGastosAdapter LinRec = (LinGastosAdapter) parent.getAdapter();
                    piLinea = LinRec.getOrden(position);
                    mllamar.ModificaLin(piLinea);

                }
            });

        } catch (Exception e)
        {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        } finally
        {
            // The rows are already copied into IncDay objects, so the adapter does not need the
            // cursor once it is closed.
            if (crLINREC != null)
                crLINREC.close();
        }

    }

    public void DialogAnu()
    {
        //Antes de nada seteamos la pantalla de look&feel.
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        // requestWindowFeature must be called before setContentView.
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so only Sí or No closes it.
        customDialog.setCancelable(false);
        //Vinculamos el dialogo con su View
        customDialog.setContentView(R.layout.dialogo_anularlin);

        TextView tvTitulo = (TextView) customDialog.findViewById(R.id.textView6);
        tvTitulo.setText("¿Anulamos linea?");

        //Capturamos el boton y el click.
        Button btNo = (Button) customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                customDialog.dismiss();
            }
        });

        Button btSi = (Button) customDialog.findViewById(R.id.btSi);
        btSi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The list is reloaded before the dialog closes, so the removed row and the new
                // total are already visible. The saved scroll is restored.
                BorraLinea();
                CargarLineas();
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    private void BorraLinea()
    {
        try
        {
            String cComm1 = "DELETE FROM IncDay ";
            // Formatting with %d puts only an integer into the SQL text. For example, 7 gives
            // "WHERE IncDay.fiDayOrd = 7".
            cComm1 = cComm1 + " WHERE IncDay.fiDayOrd = " + String.format(Locale.getDefault(), "%d", piLinea);

            db.execSQL(cComm1);

        } catch (Exception e)
        {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    //Se encarga de preparar la BD
    public boolean AbrirBD()
    {
        try
        {
            //Creamos el gestor de base de datos
            myBDAdapter = new GestorBD(getActivity());
            // A writable database is needed because BorraLinea runs DELETE on it.
            db = myBDAdapter.getWritableDatabase();
            return true;

        } catch (Exception e)
        {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private boolean CargaGenerales()
    {
        //Carga los datos generales en memoria
        try
        {
            // Returns true only when leeGeneral returns an object, and any exception gives false.
            oGeneral = gestorGEN.leeGeneral();

            if (oGeneral != null)
                return true;
            else
                return false;

        } catch (Exception e)
        {
            return false;
        }
    }

    public void Aviso(final String cMensaje)
    {
        // pcResp is cleared both when the alert opens and when it is accepted.
        pcResp = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Demosoft)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        pcResp = "";
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    public void OcultaTeclado()
    {
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard closed when the window gains focus.
        // The call below closes a keyboard already showing, which needs the token of the focused
        // view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View cur_focus = getActivity().getCurrentFocus();

        if (cur_focus != null)
            inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
    }

    //region interfaces

    public interface llamadasActivity
    {
        void Volver();

        /**
         * Receives the row's fiDayOrd order, not its position in the list.
         */
        void ModificaLin(int piLinea);

        void MoveraLineas(); //Avisa de que ya se ha creado la vista.

    }
    //endregion

}
