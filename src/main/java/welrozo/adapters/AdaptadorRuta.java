/*
 * Feeds an expandable list where each group is a route (`Rutas`) and each child is one ordered
 * customer visit (`OrdRutas`). Group rows show the route name followed by its visit count. Child
 * rows show the customer's names, code, three-digit delivery address number, address with town and
 * incidence text. The visibility of each child's action buttons comes from the visit's `cSWVis`
 * flag string, and its KPI button and, under the "DSM" licence, a tipology label come from queries
 * on the SQLite `Clientes` table. Buttons open `FrmPendCobro` or `FrmNotifiaciones2` with the
 * visit's customer data as extras, and the positional getters let click handlers read child fields
 * by group and child position.
 */
package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.app.FrmNotifiaciones2;
import welrozo.app.FrmPendCobro;
import welrozo.app.R;
import welrozo.beans.OrdRutas;
import welrozo.beans.Rutas;

public class AdaptadorRuta extends BaseExpandableListAdapter {
	
	public Activity activity;
	public LayoutInflater inflater;
	private final ArrayList<Rutas> grupos;
	/**
	 * Shared SQL text, overwritten by both getChildView and TieneKPI each time a child row is
	 * bound.
	 */
	private String cQuery;
	private String cTipolog;
	private SQLiteDatabase db;
	/**
	 * Chooses how the frequency label is drawn: the raw code when true, a mapped abbreviation when
	 * false.
	 */
	private boolean plVisDiaria;
	
	
	/**
	 * Both fields are reloaded from the "parametros" preferences on every child bind, so a licence
	 * change shows up as soon as rows are redrawn.
	 */
	SharedPreferences prefe; 
	private String pshLicencia;
	
	/**
	 * Row views are inflated from activity and the KPI and tipology queries run on db, so child
	 * and group rows can only be rendered by an adapter built with this constructor.
	 */
	public AdaptadorRuta(Activity activity, ArrayList<Rutas> grupos,  boolean plVis,SQLiteDatabase db) {
		this.activity = activity;
		this.grupos = grupos;
		plVisDiaria=plVis;
		this.db=db;
	}
	
	/**
	 * The listener argument is not stored; only the route list and the daily-view flag are kept.
	 */
	public AdaptadorRuta(ExpandableListView.OnGroupExpandListener onGroupExpandListener,
			ArrayList<Rutas> lista_Rutas, boolean plVis) {
		this.grupos = lista_Rutas;
		plVisDiaria=plVis;
	}

	public AdaptadorRuta(ExpandableListView.OnChildClickListener onChildClickListener,
			ArrayList<Rutas> lista_rutas, boolean plVis) {
		this.grupos = lista_rutas;
		plVisDiaria=plVis;
	}

	  
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		ArrayList<OrdRutas> productList =grupos.get(groupPosition).getArrOrdRuta();
        return productList.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		ArrayList<OrdRutas> productList =grupos.get(groupPosition).getArrOrdRuta();
        // The child id is the visit's iInd, the same value getOrdenCod and getiIND return; because
        // hasStableIds is true, that value must keep identifying the same visit across data
        // changes.
        return productList.get(childPosition).getiInd();
	}

	public String getCodCli(int groupPosition, int childPosition) {
		ArrayList<OrdRutas> productList =grupos.get(groupPosition).getArrOrdRuta();
        return productList.get(childPosition).getcCli();
	}

	public int getDE(int groupPosition, int childPosition) {
		ArrayList<OrdRutas> productList =grupos.get(groupPosition).getArrOrdRuta();
        return productList.get(childPosition).getiDE();
	}

	public int getOrdenCod(int groupPosition, int childPosition) {
		ArrayList<OrdRutas> productList =grupos.get(groupPosition).getArrOrdRuta();
        return productList.get(childPosition).getiInd();
	}

	/**
	 * Returns the visit's position in the route (iOrd), which is a different field from the iInd
	 * used as the child id.
	 */
	public int getOrdenVis(int groupPosition, int childPosition) {
		ArrayList<OrdRutas> productList =grupos.get(groupPosition).getArrOrdRuta();
        return productList.get(childPosition).getiOrd();
	}
	
	public String getiDiaSem(int groupPosition, int childPosition) {
		ArrayList<OrdRutas> productList =grupos.get(groupPosition).getArrOrdRuta();
        return productList.get(childPosition).getcDiaSem();
	}
	
	public int getiRuta(int groupPosition, int childPosition) {
		ArrayList<OrdRutas> productList =grupos.get(groupPosition).getArrOrdRuta();
        return productList.get(childPosition).getiCodRuta();
	}
	
	public int getiIND(int groupPosition, int childPosition) {
		ArrayList<OrdRutas> productList =grupos.get(groupPosition).getArrOrdRuta();
        return productList.get(childPosition).getiInd();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// Held as a final local so the click listeners created below capture this row's visit and
		// not one bound later to the same recycled view.
		final OrdRutas oOrd = (OrdRutas) getChild(groupPosition, childPosition);

		 // A recycled view keeps whatever state its previous row left, which is why every
		 // visibility and text below is set explicitly on both branches.
		 if (convertView == null) {
			 LayoutInflater inflater = (LayoutInflater) activity
		                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        convertView = inflater.inflate(R.layout.item_rutaorden, null);
		        }
		 
		final TextView tvFreq= (TextView) convertView.findViewById(R.id.tvFreq);
		final TextView tvTipolog=(TextView) convertView.findViewById(R.id.tvTipolog);
		final TextView tvNomF= (TextView) convertView.findViewById(R.id.textView1);
		final TextView tvNomC= (TextView) convertView.findViewById(R.id.textView2);
		final TextView tvCod= (TextView) convertView.findViewById(R.id.textView3);
		final TextView tvDE= (TextView) convertView.findViewById(R.id.textView5);
		final TextView tvDir= (TextView) convertView.findViewById(R.id.tvDir);
		final TextView tvinf = (TextView) convertView.findViewById(R.id.tvInf);
		TextView tvPedImp=(TextView) convertView.findViewById(R.id.tvPedImp);
		
		
		final Button btDoc=(Button) convertView.findViewById(R.id.button1);
		final Button btCob=(Button) convertView.findViewById(R.id.button2);
		final Button btInc=(Button) convertView.findViewById(R.id.button3);
		final Button btPC=(Button) convertView.findViewById(R.id.button4);

		Button btKPI=(Button) convertView.findViewById(R.id.btnKPI);
		
		
		prefe=activity.getSharedPreferences("parametros",Context.MODE_PRIVATE);
		pshLicencia = prefe.getString("licencia", "");
		
		btDoc.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
				
		// btCob and btPC send identical extras; btCob starts FrmPendCobro plainly, while btPC
		// starts it for a result with request code 9, so the hosting activity's onActivityResult
		// receives its outcome.
		btCob.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent callMenuIntent = new Intent(arg0.getContext(), FrmPendCobro.class);
						Bundle args = new Bundle();
						
						args.putString("Cliente", oOrd.getcCli());
						args.putInt("DE", oOrd.getiDE());
						args.putString("NomF", oOrd.getcNomF());
						args.putString("NomC", oOrd.getcNomC());
						args.putInt("Ruta", oOrd.getiCodRuta());
						
						callMenuIntent.putExtras(args);
						activity.startActivity(callMenuIntent);
						
					}
		});
			      
		btPC.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent callMenuIntent = new Intent(arg0.getContext(), FrmPendCobro.class);
						Bundle args = new Bundle();
						
						args.putString("Cliente", oOrd.getcCli());
						args.putInt("DE", oOrd.getiDE());
						args.putString("NomF", oOrd.getcNomF());
						args.putString("NomC", oOrd.getcNomC());
						args.putInt("Ruta", oOrd.getiCodRuta());
						
						callMenuIntent.putExtras(args);
						activity.startActivityForResult(callMenuIntent, 9);
						
					}
				});
				
		btKPI.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// This screen reads lowercase keys "cliente" and "direnv", unlike the
						// capitalised "Cliente"/"DE" used for FrmPendCobro.
						Intent i = new Intent(activity, FrmNotifiaciones2.class);
						Bundle bundle = new Bundle();

						bundle.putString("cliente", oOrd.getcCli());
						bundle.putInt("direnv", oOrd.getiDE());

						i.putExtras(bundle);
						activity.startActivity(i);

					}
				});
		
		// Each position of cSWVis is a "1"/other flag: document, collection, incidence, pending collection, printed order
		String cSWVis= oOrd.getcSWVis();
		
		// cSWVis must have at least five characters or substring throws. For example, "10010"
		// shows btDoc and btPC and hides btCob, btInc and tvPedImp; a blank position trims to ""
		// and counts as off.
		if(cSWVis.substring(0,1).trim().equals("1"))
			btDoc.setVisibility(AdapterView.VISIBLE);
		else
			btDoc.setVisibility(AdapterView.GONE);
		
		if(cSWVis.substring(1,2).trim().equals("1"))
			btCob.setVisibility(AdapterView.VISIBLE);
		else
			btCob.setVisibility(AdapterView.GONE);
		
		if(cSWVis.substring(2,3).trim().equals("1"))
			btInc.setVisibility(AdapterView.VISIBLE);
		else
			btInc.setVisibility(AdapterView.GONE);
		
		if(cSWVis.substring(3,4).trim().equals("1"))
			btPC.setVisibility(AdapterView.VISIBLE);
		else
			btPC.setVisibility(AdapterView.GONE);
		
		if(cSWVis.substring(4,5).trim().equals("1"))
			tvPedImp.setVisibility(AdapterView.VISIBLE);
		else
			tvPedImp.setVisibility(AdapterView.GONE);
		
		
		// In daily view the raw frequency code is shown, e.g. "(3)". Otherwise digits map to
		// labels, e.g. "3" becomes "(QP)" and "0" becomes "(T3)". Codes outside 0–9 leave the label empty.
		if(plVisDiaria)
			
			tvFreq.setText("("+oOrd.getcFreq().trim()+")");
			
		else{
			// Cleared first so that a frequency code with no mapping leaves an empty label.
			tvFreq.setText("");
			if(oOrd.getcFreq().trim().equals("1"))
				tvFreq.setText("(S)");
			if(oOrd.getcFreq().trim().equals("2"))
				tvFreq.setText("(QI)");
			if(oOrd.getcFreq().trim().equals("3"))
				tvFreq.setText("(QP)");
			if(oOrd.getcFreq().trim().equals("4"))
				tvFreq.setText("(M1)");
			if(oOrd.getcFreq().trim().equals("5"))
				tvFreq.setText("(M2)");
			if(oOrd.getcFreq().trim().equals("6"))
				tvFreq.setText("(M3)");
			if(oOrd.getcFreq().trim().equals("7"))
				tvFreq.setText("(M4)");
			if(oOrd.getcFreq().trim().equals("8"))
				tvFreq.setText("(T1)");
			if(oOrd.getcFreq().trim().equals("9"))
				tvFreq.setText("(T2)");
			if(oOrd.getcFreq().trim().equals("0"))
				tvFreq.setText("(T3)");
		}
		
		// The tipology label is only computed and written when the stored licence is exactly
		// "DSM".
		if(pshLicencia.equals("DSM")){
			
			// The customer code is bound as a parameter, while the delivery address number is
			// zero-padded to three digits, so iDE 7 is written as "007" in the query.
			cQuery ="SELECT fcCliTplg FROM CLIENTES WHERE fcCliCod = ? "+
					"AND fiCliDE = "+ String.format(Locale.getDefault(), "%03d", oOrd.getiDE());
			cTipolog = "";
			Cursor crTmp = db.rawQuery(cQuery, new String[]{oOrd.getcCli()});	 
			if (crTmp.moveToFirst()) 
			{
				// If several rows match, the value from the last row is the one kept.
				do{
					cTipolog=crTmp.getString(0); 
				} while( crTmp.moveToNext());
			}
			crTmp.close();
			
			// getString returns null for a NULL column, so both null and empty leave the label
			// blank instead of showing "()".
			if(cTipolog != null && !cTipolog.equals(""))
					tvTipolog.setText("("+cTipolog+")");
			else
					tvTipolog.setText("");
			
		}
		
		
		tvNomF.setText(oOrd.getcNomF().trim());
		tvNomC.setText(oOrd.getcNomC().trim());
		tvCod.setText(oOrd.getcCli().trim());
		
		// Runs one extra query per bound row; see TieneKPI for how the flag is decided.
		if(TieneKPI(oOrd.getcCli(),oOrd.getiDE()))
			  btKPI.setVisibility(AdapterView.VISIBLE);
		else
			  btKPI.setVisibility(AdapterView.GONE);
			
		String cDir=oOrd.getcDir().trim();
		// The town is appended in parentheses with no separating space, e.g. address "Main St 5"
		// and town "Northtown" give "Main St 5(Northtown)".
		if(!oOrd.getcPob().trim().equals("")){
				cDir=cDir+"("+oOrd.getcPob().trim()+")";
			}
		tvDir.setText(cDir);
		// Always three digits, e.g. iDE 12 is shown as "012".
		tvDE.setText(String.format(Locale.getDefault(), "%03d", oOrd.getiDE()));
		
		
		
		// Text is cleared first so a recycled row without an incidence shows nothing; the colour
		// is only set when there is text to colour.
		tvinf.setText("");
		if(!oOrd.getcNomInc().trim().equals("")){
			tvinf.setTextColor(Color.parseColor("#C1098A"));
			tvinf.setText(oOrd.getcNomInc().trim());
		}
				
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<OrdRutas> productList =grupos.get(groupPosition).getArrOrdRuta();
        return productList.size();
	}
	

	@Override
	public Object getGroup(int groupPosition) {
		return grupos.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return grupos.size();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are route codes, which must stay unique and stable because hasStableIds
		// reports true.
		return grupos.get(groupPosition).getCod();
	}
	
	public int getRutaCod(int groupPosition) {
		return grupos.get(groupPosition).getCod();
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		Rutas headerInfo = (Rutas) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_ruta, null);
        }
        
        TextView tvNN = (TextView) convertView.findViewById(R.id.textView1);
        
        // The count is the number of visits in the group, e.g. a route named "North" with 4 visits
        // is shown as "North (4)".
        int iNum=headerInfo.getArrOrdRuta().size();
        tvNN.setText(headerInfo.getNom().trim()+" ("+String.format(Locale.getDefault(), "%d", iNum)+")");
        
        return convertView;
	}

	/**
	 * Tells the list that the ids from getGroupId and getChildId keep pointing at the same route
	 * and visit across data changes.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Returns true only when the first matching Clientes row has a non-zero fiCliKpi; no matching
	 * row or a zero value gives false. The delivery address number is appended as a plain integer,
	 * e.g. 7 rather than "007".
	 */
	private boolean TieneKPI(String cCli, int iDE)
	{
		cQuery ="SELECT fiCliKpi from Clientes where fcCliCod = ? and fiCliDE = " + iDE;

		boolean lRes=false;
		Cursor rdr1 = db.rawQuery(cQuery, new String[]{cCli});
		if(rdr1.moveToFirst())
		{
			if(rdr1.getInt(0)!=0)
				lRes=true;
		}
		rdr1.close();
		
		return lRes;
	}

}
