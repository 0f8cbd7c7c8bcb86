/*
 * Holds one Articulo record as a mutable Serializable bean. It has a large set of catalog fields
 * (codes, descriptions, int classifiers, float amounts and per-level measures, String flags) and a
 * separate group of Reserva-prefixed fields. Overloaded constructors each fill a different subset,
 * and anything a constructor skips keeps the Java default of 0, 0f, false or null. Most String
 * getters turn a null field into "", but the getters near the end of the class and all Reserva
 * getters return the stored value unchanged. compareTo sorts by the criterion held in the or
 * field, which only two constructors or setOr assign, so or must be set before a list of these
 * objects is sorted.
 */
package welrozo.beans;

import java.io.Serializable;

/**
 * Implements the raw Comparable type, so compareTo receives a plain Object and casts it to
 * Articulo itself. Passing any other type to a sort together with these objects raises
 * ClassCastException instead of a compile error. Serializable lets whole instances, including both
 * the catalog and Reserva field groups, be written and read with standard Java serialization.
 */
public class Articulo implements Serializable,Comparable{

	/**
	 * With a fixed serialVersionUID, adding or removing fields does not make old serialized
	 * streams unreadable. Fields missing from an older stream are read back with default values
	 * instead.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves every field at its default. The null-safe String getters then return "", numeric
	 * getters return 0, and or stays null until setOr is called.
	 */
	public Articulo() {
		super();

	}

	/**
	 * Fills only the four dUnd floats and four of the iAg ints (iAgAlm and iAgFra are not among
	 * them). The float order here is dUndCsm, dUndCom, dUndLog, dUndAlm, which differs from the
	 * 17-argument constructor below. All four are float, so a swapped argument compiles silently.
	 */
	public Articulo(float dUndCsm, float dUndCom, float dUndLog,
			float dUndAlm, int iAgBas, int iAgLog, int iAgCom, int iAgCsm) {
		super();
		this.dUndCsm = dUndCsm;
		this.dUndCom = dUndCom;
		this.dUndLog = dUndLog;
		this.dUndAlm = dUndAlm;
		this.iAgBas = iAgBas;
		this.iAgLog = iAgLog;
		this.iAgCom = iAgCom;
		this.iAgCsm = iAgCsm;
	}

	/**
	 * Sets only the code, presentation, dTara and cVArTara. Everything else, including cDes and
	 * or, is left null or zero.
	 */
	public Articulo(String cCodigo, int iPrese, float dTara, String cVArTara) {
		super();
		this.cCodigo = cCodigo;
		this.iPrese = iPrese;
		this.dTara = dTara;
		this.cVArTara = cVArTara;
	}

	/**
	 * The parameter ExiAlm goes into cExiAlm and Simple into lSimple. The other constructors that
	 * do not take these two leave cExiAlm null (getExiAlm gives "") and lSimple false. or is not
	 * set here, so sorting such objects needs setOr first.
	 */
	public Articulo(String cCodigo, int iPrese, String cDes, String cRes,
			String Imagen, String cTipArt, String ExiAlm, boolean Simple) {
		super();
		this.cCodigo = cCodigo;
		this.iPrese = iPrese;
		this.cDes = cDes;
		this.cRes = cRes;
		this.Imagen = Imagen;
		this.cTipArt = cTipArt;
		this.cExiAlm = ExiAlm;
		this.lSimple = Simple;
	}

	/**
	 * One of only two constructors that assign or. Objects built with it can be sorted at once
	 * with compareTo, provided or is one of "codigo", "Descripcion" or "Familia". Any other value
	 * makes every comparison return 0.
	 */
	public Articulo(String cCodigo, int iPrese, String cDes, String cRes,
			String Imagen, String cTipArt, String ExiAlm, boolean Simple,
			String or, int iSituacion) {
		super();
		this.cCodigo = cCodigo;
		this.iPrese = iPrese;
		this.cDes = cDes;
		this.cRes = cRes;
		this.Imagen = Imagen;
		this.cTipArt = cTipArt;
		this.cExiAlm = ExiAlm;
		this.lSimple = Simple;
		this.or = or;
		this.iSituacion = iSituacion;
	}
	/**
	 * Same as the previous overload plus dTar1. The other dTar fields stay at 0f, so getTar2 to
	 * getTar6 return 0 for objects built this way.
	 */
	public Articulo(String cCodigo, int iPrese, String cDes, String cRes,
			String Imagen, String cTipArt, String ExiAlm, boolean Simple,
			String or, int iSituacion, float dTar1) {
		super();
		this.cCodigo = cCodigo;
		this.iPrese = iPrese;
		this.cDes = cDes;
		this.cRes = cRes;
		this.Imagen = Imagen;
		this.cTipArt = cTipArt;
		this.cExiAlm = ExiAlm;
		this.lSimple = Simple;
		this.or = or;
		this.iSituacion = iSituacion;
		this.dTar1 = dTar1;
	}

	/**
	 * Sets only the five identifying and display fields. The numeric fields stay 0 and or stays
	 * null.
	 */
	public Articulo(String cCodigo, int iPrese, String cDes, String cRes,
			String Imagen) {
		super();
		this.cCodigo = cCodigo;
		this.iPrese = iPrese;
		this.cDes = cDes;
		this.cRes = cRes;
		this.Imagen = Imagen;
	}

	/**
	 * The only constructor that fills dCantVend. Its dUnd float order is dUndCsm, dUndAlm,
	 * dUndCom, dUndLog, not the order used by the eight-argument constructor, so callers must
	 * follow this signature exactly. It also sets iAgAlm, which the eight-argument constructor
	 * does not.
	 */
	public Articulo(String cCodigo, int iPrese, String cDes, float dCantVend,
			int iAgAlm, int iAgBas, int iAgLog, int iAgCom, int iAgCsm,
			String cTipArt, float dSumTam, float dMult, float dUndCsm,
			float dUndAlm, float dUndCom, float dUndLog, String cMed) {
		super();
		this.cCodigo = cCodigo;
		this.iPrese = iPrese;
		this.cDes = cDes;
		this.dCantVend = dCantVend;
		this.iAgAlm = iAgAlm;
		this.iAgBas = iAgBas;
		this.iAgLog = iAgLog;
		this.iAgCom = iAgCom;
		this.iAgCsm = iAgCsm;
		this.cTipArt = cTipArt;
		this.dSumTam = dSumTam;
		this.dMult = dMult;
		this.dUndCsm = dUndCsm;
		this.dUndAlm = dUndAlm;
		this.dUndCom = dUndCom;
		this.dUndLog = dUndLog;
		this.cMed = cMed;
	}

	/**
	 * Fills every catalog field except or, cExiAlm, lSimple, dCantVend, lSeleccionado and the
	 * seven fields added by the next overload. Many neighbouring parameters share the same type
	 * (long runs of float and String), so the compiler cannot catch a transposed argument. Match
	 * positions against this list when changing a caller.
	 */
	public Articulo(int _id, String cCodigo, int iPrese, String cDes,
			String cRes, int ifam, int iSubf, int iDiv, int iGru, int iFab,
			int iMar, int iSecc, String cTipArt, int iTiva, float dTar1,
			float dTar2, float dTar3, float dTar4, float dTar5, float dTar6,
			String cDto1, String cDto2, String cDto3, String cDto4,
			String cDto5, String cDto6, String cSwD, String cTrz,
			String cRapp, String cDtopp, float dFi, float dPV, int iTR,
			float dPesAprox, float dTol, float dMult, float dUndCsm,
			float dUndCom, float dUndLog, float dUndAlm, float dSumPes,
			float dSumVol, float dSumLar, float dSumAnc, float dSumAlt,
			float dComPes, float dComVol, float dComLar, float dComAnc,
			float dComAlt, float dLogPes, float dLogVol, float dLoglar,
			float dLogAnc, float dLogAlt, float dAlmPes, float dAlmVol,
			float dAlmLar, float dAlmAnc, float dAlmAlt, float dAlmBase,
			float dLogBase, String cDOS, String cGEsUnd, String cMed,
			String cMaxUV, float dSumTam, String lSelEAlm, String cEAlm,
			int iPreEAlm, float dCanEAlm, String lSelEBas, String cEBas,
			int iPreEBas, float dCanEBas, String lSelELog, String cELog,
			int iPreELog, float dCanELog, String lSelECom, String cECom,
			int iPreECom, float dCanECom, String lSelECsm, String cECsm,
			int iPreECsm, float dCanECSm, String lSelEPes, String cEPes,
			int iPreEPes, float dCanEPes, float dTara, String cVArTara,
			String cUndComF, String cSiCE, String cSiOfe, String imagen,
			float dEnvAlmTar, String cEnvAlmTav, float dEnvBasTar,
			String cEnvBasTav, float dEnvLogTar, String cEnvLogTav,
			float dEnvComTar, String cEnvComTav, float dEnvCsmTar,
			String cEnvCsmTav, float dEnvPesTar, String cEnvPesTav,
			int iSituacion, int iAgAlm, int iAgBas, int iAgLog, int iAgCom,
			int iAgCsm, int iAgFra) {
		super();
		this._id = _id;
		this.cCodigo = cCodigo;
		this.iPrese = iPrese;
		this.cDes = cDes;
		this.cRes = cRes;
		this.ifam = ifam;
		this.iSubf = iSubf;
		this.iDiv = iDiv;
		this.iGru = iGru;
		this.iFab = iFab;
		this.iMar = iMar;
		this.iSecc = iSecc;
		this.cTipArt = cTipArt;
		this.iTiva = iTiva;
		this.dTar1 = dTar1;
		this.dTar2 = dTar2;
		this.dTar3 = dTar3;
		this.dTar4 = dTar4;
		this.dTar5 = dTar5;
		this.dTar6 = dTar6;
		this.cDto1 = cDto1;
		this.cDto2 = cDto2;
		this.cDto3 = cDto3;
		this.cDto4 = cDto4;
		this.cDto5 = cDto5;
		this.cDto6 = cDto6;
		this.cSwD = cSwD;
		this.cTrz = cTrz;
		this.cRapp = cRapp;
		this.cDtopp = cDtopp;
		this.dFi = dFi;
		this.dPV = dPV;
		this.iTR = iTR;
		this.dPesAprox = dPesAprox;
		this.dTol = dTol;
		this.dMult = dMult;
		this.dUndCsm = dUndCsm;
		this.dUndCom = dUndCom;
		this.dUndLog = dUndLog;
		this.dUndAlm = dUndAlm;
		this.dSumPes = dSumPes;
		this.dSumVol = dSumVol;
		this.dSumLar = dSumLar;
		this.dSumAnc = dSumAnc;
		this.dSumAlt = dSumAlt;
		this.dComPes = dComPes;
		this.dComVol = dComVol;
		this.dComLar = dComLar;
		this.dComAnc = dComAnc;
		this.dComAlt = dComAlt;
		this.dLogPes = dLogPes;
		this.dLogVol = dLogVol;
		this.dLoglar = dLoglar;
		this.dLogAnc = dLogAnc;
		this.dLogAlt = dLogAlt;
		this.dAlmPes = dAlmPes;
		this.dAlmVol = dAlmVol;
		this.dAlmLar = dAlmLar;
		this.dAlmAnc = dAlmAnc;
		this.dAlmAlt = dAlmAlt;
		this.dAlmBase = dAlmBase;
		this.dLogBase = dLogBase;
		this.cDOS = cDOS;
		this.cGEsUnd = cGEsUnd;
		this.cMed = cMed;
		this.cMaxUV = cMaxUV;
		this.dSumTam = dSumTam;
		this.lSelEAlm = lSelEAlm;
		this.cEAlm = cEAlm;
		this.iPreEAlm = iPreEAlm;
		this.dCanEAlm = dCanEAlm;
		this.lSelEBas = lSelEBas;
		this.cEBas = cEBas;
		this.iPreEBas = iPreEBas;
		this.dCanEBas = dCanEBas;
		this.lSelELog = lSelELog;
		this.cELog = cELog;
		this.iPreELog = iPreELog;
		this.dCanELog = dCanELog;
		this.lSelECom = lSelECom;
		this.cECom = cECom;
		this.iPreECom = iPreECom;
		this.dCanECom = dCanECom;
		this.lSelECsm = lSelECsm;
		this.cECsm = cECsm;
		this.iPreECsm = iPreECsm;
		this.dCanECSm = dCanECSm;
		this.lSelEPes = lSelEPes;
		this.cEPes = cEPes;
		this.iPreEPes = iPreEPes;
		this.dCanEPes = dCanEPes;
		this.dTara = dTara;
		this.cVArTara = cVArTara;
		this.cUndComF = cUndComF;
		this.cSiCE = cSiCE;
		this.cSiOfe = cSiOfe;
		// No this prefix is needed because the parameter is lowercase imagen while the field is
		// capitalised Imagen. Renaming either one to match the other would turn this into a
		// self-assignment.
		Imagen = imagen;
		this.dEnvAlmTar = dEnvAlmTar;
		this.cEnvAlmTav = cEnvAlmTav;
		this.dEnvBasTar = dEnvBasTar;
		this.cEnvBasTav = cEnvBasTav;
		this.dEnvLogTar = dEnvLogTar;
		this.cEnvLogTav = cEnvLogTav;
		this.dEnvComTar = dEnvComTar;
		this.cEnvComTav = cEnvComTav;
		this.dEnvCsmTar = dEnvCsmTar;
		this.cEnvCsmTav = cEnvCsmTav;
		this.dEnvPesTar = dEnvPesTar;
		this.cEnvPesTav = cEnvPesTav;
		this.iSituacion = iSituacion;
		this.iAgAlm = iAgAlm;
		this.iAgBas = iAgBas;
		this.iAgLog = iAgLog;
		this.iAgCom = iAgCom;
		this.iAgCsm = iAgCsm;
		this.iAgFra = iAgFra;
	}
	/**
	 * Takes the same leading arguments as the previous overload, in the same order. It then takes
	 * seven more: iMinVta, cGrefu, dUndConPorciones, cVarios, cTipoIva, dRentabilidad and
	 * cUbicacion. This is the only constructor that sets those seven.
	 */
	public Articulo(int _id, String cCodigo, int iPrese, String cDes,
			String cRes, int ifam, int iSubf, int iDiv, int iGru, int iFab,
			int iMar, int iSecc, String cTipArt, int iTiva, float dTar1,
			float dTar2, float dTar3, float dTar4, float dTar5, float dTar6,
			String cDto1, String cDto2, String cDto3, String cDto4,
			String cDto5, String cDto6, String cSwD, String cTrz,
			String cRapp, String cDtopp, float dFi, float dPV, int iTR,
			float dPesAprox, float dTol, float dMult, float dUndCsm,
			float dUndCom, float dUndLog, float dUndAlm, float dSumPes,
			float dSumVol, float dSumLar, float dSumAnc, float dSumAlt,
			float dComPes, float dComVol, float dComLar, float dComAnc,
			float dComAlt, float dLogPes, float dLogVol, float dLoglar,
			float dLogAnc, float dLogAlt, float dAlmPes, float dAlmVol,
			float dAlmLar, float dAlmAnc, float dAlmAlt, float dAlmBase,
			float dLogBase, String cDOS, String cGEsUnd, String cMed,
			String cMaxUV, float dSumTam, String lSelEAlm, String cEAlm,
			int iPreEAlm, float dCanEAlm, String lSelEBas, String cEBas,
			int iPreEBas, float dCanEBas, String lSelELog, String cELog,
			int iPreELog, float dCanELog, String lSelECom, String cECom,
			int iPreECom, float dCanECom, String lSelECsm, String cECsm,
			int iPreECsm, float dCanECSm, String lSelEPes, String cEPes,
			int iPreEPes, float dCanEPes, float dTara, String cVArTara,
			String cUndComF, String cSiCE, String cSiOfe, String imagen,
			float dEnvAlmTar, String cEnvAlmTav, float dEnvBasTar,
			String cEnvBasTav, float dEnvLogTar, String cEnvLogTav,
			float dEnvComTar, String cEnvComTav, float dEnvCsmTar,
			String cEnvCsmTav, float dEnvPesTar, String cEnvPesTav,
			int iSituacion, int iAgAlm, int iAgBas, int iAgLog, int iAgCom,
			int iAgCsm, int iAgFra, int iMinVta, String cGrefu,
			float dUndConPorciones, String cVarios, String cTipoIva,
			float dRentabilidad, String cUbicacion) {
		super();
		this._id = _id;
		this.cCodigo = cCodigo;
		this.iPrese = iPrese;
		this.cDes = cDes;
		this.cRes = cRes;
		this.ifam = ifam;
		this.iSubf = iSubf;
		this.iDiv = iDiv;
		this.iGru = iGru;
		this.iFab = iFab;
		this.iMar = iMar;
		this.iSecc = iSecc;
		this.cTipArt = cTipArt;
		this.iTiva = iTiva;
		this.dTar1 = dTar1;
		this.dTar2 = dTar2;
		this.dTar3 = dTar3;
		this.dTar4 = dTar4;
		this.dTar5 = dTar5;
		this.dTar6 = dTar6;
		this.cDto1 = cDto1;
		this.cDto2 = cDto2;
		this.cDto3 = cDto3;
		this.cDto4 = cDto4;
		this.cDto5 = cDto5;
		this.cDto6 = cDto6;
		this.cSwD = cSwD;
		this.cTrz = cTrz;
		this.cRapp = cRapp;
		this.cDtopp = cDtopp;
		this.dFi = dFi;
		this.dPV = dPV;
		this.iTR = iTR;
		this.dPesAprox = dPesAprox;
		this.dTol = dTol;
		this.dMult = dMult;
		this.dUndCsm = dUndCsm;
		this.dUndCom = dUndCom;
		this.dUndLog = dUndLog;
		this.dUndAlm = dUndAlm;
		this.dSumPes = dSumPes;
		this.dSumVol = dSumVol;
		this.dSumLar = dSumLar;
		this.dSumAnc = dSumAnc;
		this.dSumAlt = dSumAlt;
		this.dComPes = dComPes;
		this.dComVol = dComVol;
		this.dComLar = dComLar;
		this.dComAnc = dComAnc;
		this.dComAlt = dComAlt;
		this.dLogPes = dLogPes;
		this.dLogVol = dLogVol;
		this.dLoglar = dLoglar;
		this.dLogAnc = dLogAnc;
		this.dLogAlt = dLogAlt;
		this.dAlmPes = dAlmPes;
		this.dAlmVol = dAlmVol;
		this.dAlmLar = dAlmLar;
		this.dAlmAnc = dAlmAnc;
		this.dAlmAlt = dAlmAlt;
		this.dAlmBase = dAlmBase;
		this.dLogBase = dLogBase;
		this.cDOS = cDOS;
		this.cGEsUnd = cGEsUnd;
		this.cMed = cMed;
		this.cMaxUV = cMaxUV;
		this.dSumTam = dSumTam;
		this.lSelEAlm = lSelEAlm;
		this.cEAlm = cEAlm;
		this.iPreEAlm = iPreEAlm;
		this.dCanEAlm = dCanEAlm;
		this.lSelEBas = lSelEBas;
		this.cEBas = cEBas;
		this.iPreEBas = iPreEBas;
		this.dCanEBas = dCanEBas;
		this.lSelELog = lSelELog;
		this.cELog = cELog;
		this.iPreELog = iPreELog;
		this.dCanELog = dCanELog;
		this.lSelECom = lSelECom;
		this.cECom = cECom;
		this.iPreECom = iPreECom;
		this.dCanECom = dCanECom;
		this.lSelECsm = lSelECsm;
		this.cECsm = cECsm;
		this.iPreECsm = iPreECsm;
		this.dCanECSm = dCanECSm;
		this.lSelEPes = lSelEPes;
		this.cEPes = cEPes;
		this.iPreEPes = iPreEPes;
		this.dCanEPes = dCanEPes;
		this.dTara = dTara;
		this.cVArTara = cVArTara;
		this.cUndComF = cUndComF;
		this.cSiCE = cSiCE;
		this.cSiOfe = cSiOfe;
		Imagen = imagen;
		this.dEnvAlmTar = dEnvAlmTar;
		this.cEnvAlmTav = cEnvAlmTav;
		this.dEnvBasTar = dEnvBasTar;
		this.cEnvBasTav = cEnvBasTav;
		this.dEnvLogTar = dEnvLogTar;
		this.cEnvLogTav = cEnvLogTav;
		this.dEnvComTar = dEnvComTar;
		this.cEnvComTav = cEnvComTav;
		this.dEnvCsmTar = dEnvCsmTar;
		this.cEnvCsmTav = cEnvCsmTav;
		this.dEnvPesTar = dEnvPesTar;
		this.cEnvPesTav = cEnvPesTav;
		this.iSituacion = iSituacion;
		this.iAgAlm = iAgAlm;
		this.iAgBas = iAgBas;
		this.iAgLog = iAgLog;
		this.iAgCom = iAgCom;
		this.iAgCsm = iAgCsm;
		this.iAgFra = iAgFra;
		// These seven assignments are the only difference from the shorter full constructor. The
		// getters for cGrefu, cVarios, cTipoIva and cUbicacion return null, not "", when an object
		// was built any other way.
		this.iMinVta = iMinVta;
		this.cGrefu = cGrefu;
		this.dUndConPorciones = dUndConPorciones;
		this.cVarios = cVarios;
		this.cTipoIva = cTipoIva;
		this.dRentabilidad = dRentabilidad;
		this.cUbicacion = cUbicacion;
	}

	/**
	 * The last three ints arrive as iDiv, ifam, iSubf. The full constructors take them in the
	 * order ifam, iSubf, iDiv, so copying arguments between the two call styles needs care.
	 */
	public Articulo(String cCodigo, int iPrese, String cDes, String cRes,
			String Imagen, int iDiv, int ifam, int iSubf) {
		super();
		this.cCodigo = cCodigo;
		this.iPrese = iPrese;
		this.cDes = cDes;
		this.cRes = cRes;
		this.Imagen = Imagen;
		this.iDiv = iDiv;
		this.ifam = ifam;
		this.iSubf = iSubf;
	}

	/**
	 * Same leading arguments as the first full constructor, plus a final lSeleccionado flag. It
	 * does not set the seven extra fields of the other full overload, so those stay null or 0.
	 */
	public Articulo(int _id, String cCodigo, int iPrese, String cDes,
			String cRes, int ifam, int iSubf, int iDiv, int iGru, int iFab,
			int iMar, int iSecc, String cTipArt, int iTiva, float dTar1,
			float dTar2, float dTar3, float dTar4, float dTar5, float dTar6,
			String cDto1, String cDto2, String cDto3, String cDto4,
			String cDto5, String cDto6, String cSwD, String cTrz,
			String cRapp, String cDtopp, float dFi, float dPV, int iTR,
			float dPesAprox, float dTol, float dMult, float dUndCsm,
			float dUndCom, float dUndLog, float dUndAlm, float dSumPes,
			float dSumVol, float dSumLar, float dSumAnc, float dSumAlt,
			float dComPes, float dComVol, float dComLar, float dComAnc,
			float dComAlt, float dLogPes, float dLogVol, float dLoglar,
			float dLogAnc, float dLogAlt, float dAlmPes, float dAlmVol,
			float dAlmLar, float dAlmAnc, float dAlmAlt, float dAlmBase,
			float dLogBase, String cDOS, String cGEsUnd, String cMed,
			String cMaxUV, float dSumTam, String lSelEAlm, String cEAlm,
			int iPreEAlm, float dCanEAlm, String lSelEBas, String cEBas,
			int iPreEBas, float dCanEBas, String lSelELog, String cELog,
			int iPreELog, float dCanELog, String lSelECom, String cECom,
			int iPreECom, float dCanECom, String lSelECsm, String cECsm,
			int iPreECsm, float dCanECSm, String lSelEPes, String cEPes,
			int iPreEPes, float dCanEPes, float dTara, String cVArTara,
			String cUndComF, String cSiCE, String cSiOfe, String imagen,
			float dEnvAlmTar, String cEnvAlmTav, float dEnvBasTar,
			String cEnvBasTav, float dEnvLogTar, String cEnvLogTav,
			float dEnvComTar, String cEnvComTav, float dEnvCsmTar,
			String cEnvCsmTav, float dEnvPesTar, String cEnvPesTav,
			int iSituacion, int iAgAlm, int iAgBas, int iAgLog, int iAgCom,
			int iAgCsm, int iAgFra, boolean lSeleccionado) {
		super();
		this._id = _id;
		this.cCodigo = cCodigo;
		this.iPrese = iPrese;
		this.cDes = cDes;
		this.cRes = cRes;
		this.ifam = ifam;
		this.iSubf = iSubf;
		this.iDiv = iDiv;
		this.iGru = iGru;
		this.iFab = iFab;
		this.iMar = iMar;
		this.iSecc = iSecc;
		this.cTipArt = cTipArt;
		this.iTiva = iTiva;
		this.dTar1 = dTar1;
		this.dTar2 = dTar2;
		this.dTar3 = dTar3;
		this.dTar4 = dTar4;
		this.dTar5 = dTar5;
		this.dTar6 = dTar6;
		this.cDto1 = cDto1;
		this.cDto2 = cDto2;
		this.cDto3 = cDto3;
		this.cDto4 = cDto4;
		this.cDto5 = cDto5;
		this.cDto6 = cDto6;
		this.cSwD = cSwD;
		this.cTrz = cTrz;
		this.cRapp = cRapp;
		this.cDtopp = cDtopp;
		this.dFi = dFi;
		this.dPV = dPV;
		this.iTR = iTR;
		this.dPesAprox = dPesAprox;
		this.dTol = dTol;
		this.dMult = dMult;
		this.dUndCsm = dUndCsm;
		this.dUndCom = dUndCom;
		this.dUndLog = dUndLog;
		this.dUndAlm = dUndAlm;
		this.dSumPes = dSumPes;
		this.dSumVol = dSumVol;
		this.dSumLar = dSumLar;
		this.dSumAnc = dSumAnc;
		this.dSumAlt = dSumAlt;
		this.dComPes = dComPes;
		this.dComVol = dComVol;
		this.dComLar = dComLar;
		this.dComAnc = dComAnc;
		this.dComAlt = dComAlt;
		this.dLogPes = dLogPes;
		this.dLogVol = dLogVol;
		this.dLoglar = dLoglar;
		this.dLogAnc = dLogAnc;
		this.dLogAlt = dLogAlt;
		this.dAlmPes = dAlmPes;
		this.dAlmVol = dAlmVol;
		this.dAlmLar = dAlmLar;
		this.dAlmAnc = dAlmAnc;
		this.dAlmAlt = dAlmAlt;
		this.dAlmBase = dAlmBase;
		this.dLogBase = dLogBase;
		this.cDOS = cDOS;
		this.cGEsUnd = cGEsUnd;
		this.cMed = cMed;
		this.cMaxUV = cMaxUV;
		this.dSumTam = dSumTam;
		this.lSelEAlm = lSelEAlm;
		this.cEAlm = cEAlm;
		this.iPreEAlm = iPreEAlm;
		this.dCanEAlm = dCanEAlm;
		this.lSelEBas = lSelEBas;
		this.cEBas = cEBas;
		this.iPreEBas = iPreEBas;
		this.dCanEBas = dCanEBas;
		this.lSelELog = lSelELog;
		this.cELog = cELog;
		this.iPreELog = iPreELog;
		this.dCanELog = dCanELog;
		this.lSelECom = lSelECom;
		this.cECom = cECom;
		this.iPreECom = iPreECom;
		this.dCanECom = dCanECom;
		this.lSelECsm = lSelECsm;
		this.cECsm = cECsm;
		this.iPreECsm = iPreECsm;
		this.dCanECSm = dCanECSm;
		this.lSelEPes = lSelEPes;
		this.cEPes = cEPes;
		this.iPreEPes = iPreEPes;
		this.dCanEPes = dCanEPes;
		this.dTara = dTara;
		this.cVArTara = cVArTara;
		this.cUndComF = cUndComF;
		this.cSiCE = cSiCE;
		this.cSiOfe = cSiOfe;
		Imagen = imagen;
		this.dEnvAlmTar = dEnvAlmTar;
		this.cEnvAlmTav = cEnvAlmTav;
		this.dEnvBasTar = dEnvBasTar;
		this.cEnvBasTav = cEnvBasTav;
		this.dEnvLogTar = dEnvLogTar;
		this.cEnvLogTav = cEnvLogTav;
		this.dEnvComTar = dEnvComTar;
		this.cEnvComTav = cEnvComTav;
		this.dEnvCsmTar = dEnvCsmTar;
		this.cEnvCsmTav = cEnvCsmTav;
		this.dEnvPesTar = dEnvPesTar;
		this.cEnvPesTav = cEnvPesTav;
		this.iSituacion = iSituacion;
		this.iAgAlm = iAgAlm;
		this.iAgBas = iAgBas;
		this.iAgLog = iAgLog;
		this.iAgCom = iAgCom;
		this.iAgCsm = iAgCsm;
		this.iAgFra = iAgFra;
		// This constructor is the only one that sets lSeleccionado. Elsewhere it starts false
		// until setlSeleccionado is called.
		this.lSeleccionado = lSeleccionado;
	}
	//Lineas de reserva
	public Articulo(int i_Ind, int iAlmacen, String cCliente, int iDirEnvio,
            String cArticulo, int iPresentacion, String cFecha,
                    int iUnidades, float dCantidad, float dPrecio)
    {
        // Fills only the Reserva fields, which are kept apart from the catalog fields. cCodigo,
        // cDes and the rest stay null or zero, so getCodigo returns "" on such an object even
        // though cReservaArticulo holds a value. The Object constructor still runs implicitly.
        i_ReservaInd = i_Ind;
        iReservaAlmacen = iAlmacen;
        cReservaCliente = cCliente;
        iReservaDirEnvio = iDirEnvio;
        cReservaArticulo = cArticulo;
        iReservaPresentacion = iPresentacion;
        cReservaFecha = cFecha;
        iReservaUnidades = iUnidades;
        dReservaCantidad = dCantidad;
        dReservaPrecio = dPrecio;
    }
	/**
	 * Plain int identifier set only by the full constructors or set_id. Other constructors leave
	 * it 0, so 0 cannot mark a stored record if objects are also built without it.
	 */
	private int _id;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * Read directly by compareTo under the "codigo" criterion, bypassing the null check in
	 * getCodigo. Both compared objects therefore need a non-null code.
	 */
	private String cCodigo;

	/**
	 * Returns "" when the field is null, so a caller cannot tell an unset code from an empty one.
	 * The same null-to-empty pattern is used by most String getters in this class.
	 */
	public String getCodigo() {
		if (cCodigo == null) {
			return "";
		} else {
			return cCodigo;
		}
	}

	/**
	 * Getters drop the type prefix (getCodigo) while most setters keep it (setcCodigo). Bean tools
	 * that derive property names from accessors will see different names for the read and write
	 * sides.
	 */
	public void setcCodigo(String cCodigo) {
		this.cCodigo = cCodigo;
	}

	/**
	 * Presentation number stored beside the code. It has no default other than 0 and is not used
	 * by compareTo.
	 */
	private int iPrese;

	public int getPrese() {
		return iPrese;
	}

	public void setiPrese(int iPrese) {
		this.iPrese = iPrese;
	}

	/**
	 * compareTo under "Descripcion" reads this field directly. Two objects with null cDes cannot
	 * be compared even though getDes would return "".
	 */
	private String cDes;

	public String getDes() {
		if (cDes == null) {
			return "";
		} else {
			return cDes;
		}
	}

	public void setcDes(String cDes) {
		this.cDes = cDes;
	}

	private String cRes;

	public String getRes() {
		if (cRes == null) {
			return "";
		} else {
			return cRes;
		}

	}

	public void setcRes(String cRes) {
		this.cRes = cRes;
	}

	/**
	 * Read by compareTo under "Familia", compared numerically. For example 3 against 5 gives -1.
	 * The getter is spelled getfam in lowercase, unlike its neighbours.
	 */
	private int ifam;

	public int getfam() {
		return ifam;
	}

	public void setIfam(int ifam) {
		this.ifam = ifam;
	}

	/**
	 * iSubf, iDiv, iGru, iFab, iMar and iSecc are plain int classifiers with direct getters. None
	 * is checked or ranged, and all default to 0.
	 */
	private int iSubf;

	public int getSubf() {
		return iSubf;
	}

	public void setiSubf(int iSubf) {
		this.iSubf = iSubf;
	}

	/**
	 * iDiv is also filled by the eight-argument display constructor, where it comes before ifam
	 * and iSubf in the parameter list.
	 */
	private int iDiv;

	public int getDiv() {
		return iDiv;
	}

	public void setiDiv(int iDiv) {
		this.iDiv = iDiv;
	}

	private int iGru;

	public int getGru() {
		return iGru;
	}

	public void setiGru(int iGru) {
		this.iGru = iGru;
	}

	private int iFab;

	public int getFab() {
		return iFab;
	}

	public void setiFab(int iFab) {
		this.iFab = iFab;
	}

	private int iMar;

	public int getMar() {
		return iMar;
	}

	public void setiMar(int iMar) {
		this.iMar = iMar;
	}

	private int iSecc;

	public int getSecc() {
		return iSecc;
	}

	public void setiSecc(int iSecc) {
		this.iSecc = iSecc;
	}

	/**
	 * Null-safe like the other catalog Strings. It is set by the 36, 49 and 64 argument-family
	 * constructors and by the 17-argument and full constructors.
	 */
	private String cTipArt;

	public String getTipArt() {
		if (cTipArt == null) {
			return "";
		} else {
			return cTipArt;
		}
	}

	public void setcTipArt(String cTipArt) {
		this.cTipArt = cTipArt;
	}

	/**
	 * int field, separate from the String cTipoIva near the end of the class. The two are set by
	 * different constructors and are not synchronised.
	 */
	private int iTiva;

	public int getTiva() {
		return iTiva;
	}

	public void setiTiva(int iTiva) {
		this.iTiva = iTiva;
	}

	/**
	 * dTar1 to dTar6 are six independent floats. Only dTar1 can be set without the full
	 * constructors, through the overload that ends with dTar1, or through its setter.
	 */
	private float dTar1;

	public float getTar1() {
		return dTar1;
	}

	public void setdTar1(float dTar1) {
		this.dTar1 = dTar1;
	}

	private float dTar2;

	public float getTar2() {
		return dTar2;
	}

	public void setdTar2(float dTar2) {
		this.dTar2 = dTar2;
	}

	private float dTar3;

	public float getTar3() {
		return dTar3;
	}

	public void setdTar3(float dTar3) {
		this.dTar3 = dTar3;
	}

	private float dTar4;

	public float getTar4() {
		return dTar4;
	}

	public void setdTar4(float dTar4) {
		this.dTar4 = dTar4;
	}

	private float dTar5;

	public float getTar5() {
		return dTar5;
	}

	public void setdTar5(float dTar5) {
		this.dTar5 = dTar5;
	}

	private float dTar6;

	public float getTar6() {
		return dTar6;
	}

	public void setdTar6(float dTar6) {
		this.dTar6 = dTar6;
	}

	/**
	 * cDto1 to cDto6 are six independent Strings. Each getter maps null to "", so callers see ""
	 * for every one left unset.
	 */
	private String cDto1;

	public String getDto1() {
		if (cDto1 == null) {
			return "";
		} else {
			return cDto1;
		}
	}

	public void setcDto1(String cDto1) {
		this.cDto1 = cDto1;
	}

	private String cDto2;

	public String getDto2() {
		if (cDto2 == null) {
			return "";
		} else {
			return cDto2;
		}
	}

	public void setcDto2(String cDto2) {
		this.cDto2 = cDto2;
	}

	private String cDto3;

	public String getDto3() {
		if (cDto3 == null) {
			return "";
		} else {
			return cDto3;
		}
	}

	public void setcDto3(String cDto3) {
		this.cDto3 = cDto3;
	}

	private String cDto4;

	public String getDto4() {
		if (cDto4 == null) {
			return "";
		} else {
			return cDto4;
		}
	}

	public void setcDto4(String cDto4) {
		this.cDto4 = cDto4;
	}

	private String cDto5;

	public String getDto5() {
		if (cDto5 == null) {
			return "";
		} else {
			return cDto5;
		}
	}

	public void setcDto5(String cDto5) {
		this.cDto5 = cDto5;
	}

	private String cDto6;

	public String getDto6() {
		if (cDto6 == null) {
			return "";
		} else {
			return cDto6;
		}
	}

	public void setcDto6(String cDto6) {
		this.cDto6 = cDto6;
	}

	/**
	 * cSwD, cTrz, cRapp and cDtopp follow the same null-to-"" getter rule. They are only filled by
	 * the full constructors or their setters.
	 */
	private String cSwD;

	public String getSwD() {
		if (cSwD == null) {
			return "";
		} else {
			return cSwD;
		}
	}

	public void setcSwD(String cSwD) {
		this.cSwD = cSwD;
	}

	private String cTrz;

	public String getTrz() {
		if (cTrz == null) {
			return "";
		} else {
			return cTrz;
		}
	}

	public void setcTrz(String cTrz) {
		this.cTrz = cTrz;
	}

	private String cRapp;

	public String getRapp() {
		if (cRapp == null) {
			return "";
		} else {
			return cRapp;
		}
	}

	public void setcRapp(String cRapp) {
		this.cRapp = cRapp;
	}

	private String cDtopp;

	public String getDtopp() {
		if (cDtopp == null) {
			return "";
		} else {
			return cDtopp;
		}
	}

	public void setcDtopp(String cDtopp) {
		this.cDtopp = cDtopp;
	}

	/**
	 * dFi and dPV are raw floats with no derivation in this class; whatever a constructor or
	 * setter passes is returned as is.
	 */
	private float dFi;

	public float getFi() {
		return dFi;
	}

	public void setdFi(float dFi) {
		this.dFi = dFi;
	}

	private float dPV;

	public float getPV() {
		return dPV;
	}

	public void setdPV(float dPV) {
		this.dPV = dPV;
	}

	/**
	 * iTR is an int set only by the full constructors or setiTR.
	 */
	private int iTR;

	public int getTR() {
		return iTR;
	}

	public void setiTR(int iTR) {
		this.iTR = iTR;
	}

	private float dPesAprox;

	public float getPesAprox() {
		return dPesAprox;
	}

	public void setdPesAprox(float dPesAprox) {
		this.dPesAprox = dPesAprox;
	}

	private float dTol;

	public float getTol() {
		return dTol;
	}

	public void setdTol(float dTol) {
		this.dTol = dTol;
	}

	/**
	 * dMult is set by the 17-argument constructor and the full ones. Nothing here multiplies by
	 * it; the class only stores it.
	 */
	private float dMult;

	public float getMult() {
		return dMult;
	}

	public void setdMult(float dMult) {
		this.dMult = dMult;
	}

	/**
	 * The four dUnd floats are set by three constructor styles, each listing them in a different
	 * order. Check the target signature before passing values positionally.
	 */
	private float dUndCsm;

	public float getUndCsm() {
		return dUndCsm;
	}

	public void setdUndCsm(float dUndCsm) {
		this.dUndCsm = dUndCsm;
	}

	private float dUndCom;

	public float getUndCom() {
		return dUndCom;
	}

	public void setdUndCom(float dUndCom) {
		this.dUndCom = dUndCom;
	}

	private float dUndLog;

	public float getUndLog() {
		return dUndLog;
	}

	public void setdUndLog(float dUndLog) {
		this.dUndLog = dUndLog;
	}

	private float dUndAlm;

	public float getUndAlm() {
		return dUndAlm;
	}

	public void setdUndAlm(float dUndAlm) {
		this.dUndAlm = dUndAlm;
	}

	/**
	 * dSumPes, dSumVol, dSumLar, dSumAnc and dSumAlt form one group of five floats. The Com group
	 * repeats the same five suffixes. The Log and Alm groups add a Base value as well.
	 */
	private float dSumPes;

	public float getSumPes() {
		return dSumPes;
	}

	public void setdSumPes(float dSumPes) {
		this.dSumPes = dSumPes;
	}

	private float dSumVol;

	public float getSumVol() {
		return dSumVol;
	}

	public void setdSumVol(float dSumVol) {
		this.dSumVol = dSumVol;
	}

	private float dSumLar;

	public float getSumLar() {
		return dSumLar;
	}

	public void setdSumLar(float dSumLar) {
		this.dSumLar = dSumLar;
	}

	private float dSumAnc;

	public float getSumAnc() {
		return dSumAnc;
	}

	public void setdSumAnc(float dSumAnc) {
		this.dSumAnc = dSumAnc;
	}

	private float dSumAlt;

	public float getSumAlt() {
		return dSumAlt;
	}

	public void setdSumAlt(float dSumAlt) {
		this.dSumAlt = dSumAlt;
	}

	private float dComPes;

	public float getComPes() {
		return dComPes;
	}

	public void setdComPes(float dComPes) {
		this.dComPes = dComPes;
	}

	private float dComVol;

	public float getComVol() {
		return dComVol;
	}

	public void setdComVol(float dComVol) {
		this.dComVol = dComVol;
	}

	private float dComLar;

	public float getComLar() {
		return dComLar;
	}

	public void setdComLar(float dComLar) {
		this.dComLar = dComLar;
	}

	private float dComAnc;

	public float getComAnc() {
		return dComAnc;
	}

	public void setdComAnc(float dComAnc) {
		this.dComAnc = dComAnc;
	}

	private float dComAlt;

	public float getComAlt() {
		return dComAlt;
	}

	public void setdComAlt(float dComAlt) {
		this.dComAlt = dComAlt;
	}

	private float dLogPes;

	public float getLogPes() {
		return dLogPes;
	}

	public void setdLogPes(float dLogPes) {
		this.dLogPes = dLogPes;
	}

	private float dLogVol;

	public float getLogVol() {
		return dLogVol;
	}

	public void setdLogVol(float dLogVol) {
		this.dLogVol = dLogVol;
	}

	/**
	 * Spelled dLoglar with a lowercase l. Its getter keeps the prefix as getdLoglar, unlike
	 * getLogAnc and getLogAlt.
	 */
	private float dLoglar;

	public float getdLoglar() {
		return dLoglar;
	}

	public void setdLoglar(float dLoglar) {
		this.dLoglar = dLoglar;
	}

	private float dLogAnc;

	public float getLogAnc() {
		return dLogAnc;
	}

	public void setdLogAnc(float dLogAnc) {
		this.dLogAnc = dLogAnc;
	}

	private float dLogAlt;

	public float getLogAlt() {
		return dLogAlt;
	}

	public void setdLogAlt(float dLogAlt) {
		this.dLogAlt = dLogAlt;
	}

	private float dAlmPes;

	public float getAlmPes() {
		return dAlmPes;
	}

	public void setdAlmPes(float dAlmPes) {
		this.dAlmPes = dAlmPes;
	}

	private float dAlmVol;

	public float getAlmVol() {
		return dAlmVol;
	}

	public void setdAlmVol(float dAlmVol) {
		this.dAlmVol = dAlmVol;
	}

	private float dAlmLar;

	public float getAlmLar() {
		return dAlmLar;
	}

	public void setdAlmLar(float dAlmLar) {
		this.dAlmLar = dAlmLar;
	}

	private float dAlmAnc;

	public float getAlmAnc() {
		return dAlmAnc;
	}

	public void setdAlmAnc(float dAlmAnc) {
		this.dAlmAnc = dAlmAnc;
	}

	private float dAlmAlt;

	public float getAlmAlt() {
		return dAlmAlt;
	}

	public void setdAlmAlt(float dAlmAlt) {
		this.dAlmAlt = dAlmAlt;
	}

	private float dAlmBase;

	public float getAlmBase() {
		return dAlmBase;
	}

	public void setdAlmBase(float dAlmBase) {
		this.dAlmBase = dAlmBase;
	}

	/**
	 * dLogBase and dAlmBase exist only for these two groups. Sum and Com have no Base field.
	 */
	private float dLogBase;

	public float getLogBase() {
		return dLogBase;
	}

	public void setdLogBase(float dLogBase) {
		this.dLogBase = dLogBase;
	}

	/**
	 * cDOS, cGEsUnd, cMed and cMaxUV are Strings with null-safe getters. cMed is also filled by
	 * the 17-argument constructor.
	 */
	private String cDOS;

	public String getDOS() {
		if (cDOS == null) {
			return "";
		} else {
			return cDOS;
		}
	}

	public void setcDOS(String cDOS) {
		this.cDOS = cDOS;
	}

	private String cGEsUnd;

	public String getGEsUnd() {
		if (cGEsUnd == null) {
			return "";
		} else {
			return cGEsUnd;
		}
	}

	public void setcGEsUnd(String cGEsUnd) {
		this.cGEsUnd = cGEsUnd;
	}

	private String cMed;

	public String getMed() {
		if (cMed == null) {
			return "";
		} else {
			return cMed;
		}
	}

	public void setcMed(String cMed) {
		this.cMed = cMed;
	}

	private String cMaxUV;

	public String getMaxUV() {
		if (cMaxUV == null) {
			return "";
		} else {
			return cMaxUV;
		}
	}

	public void setcMaxUV(String cMaxUV) {
		this.cMaxUV = cMaxUV;
	}

	/**
	 * dSumTam is set by the 17-argument constructor and the full ones. It is stored apart from the
	 * other dSum measures.
	 */
	private float dSumTam;

	public float getSumTam() {
		return dSumTam;
	}

	public void setdSumTam(float dSumTam) {
		this.dSumTam = dSumTam;
	}

	/**
	 * Despite the l prefix, lSelEAlm is a String, not a boolean, and getSelEAlm returns "" when
	 * unset. Each of the six suffixes Alm, Bas, Log, Com, Csm and Pes has the same four fields:
	 * lSelE, cE, iPreE and dCanE.
	 */
	private String lSelEAlm;

	public String getSelEAlm() {
		if (lSelEAlm == null) {
			return "";
		} else {
			return lSelEAlm;
		}
	}

	public void setlSelEAlm(String lSelEAlm) {
		this.lSelEAlm = lSelEAlm;
	}

	private String cEAlm;

	public String getEAlm() {
		if (cEAlm == null) {
			return "";
		} else {
			return cEAlm;
		}
	}

	public void setcEAlm(String cEAlm) {
		this.cEAlm = cEAlm;
	}

	private int iPreEAlm;

	public int getPreEAlm() {
		return iPreEAlm;
	}

	public void setiPreEAlm(int iPreEAlm) {
		this.iPreEAlm = iPreEAlm;
	}

	private float dCanEAlm;

	public float getCanEAlm() {
		return dCanEAlm;
	}

	public void setdCanEAlm(float dCanEAlm) {
		this.dCanEAlm = dCanEAlm;
	}

	private String lSelEBas;

	public String getSelEBas() {
		if (lSelEBas == null) {
			return "";
		} else {
			return lSelEBas;
		}
	}

	public void setlSelEBas(String lSelEBas) {
		this.lSelEBas = lSelEBas;
	}

	private String cEBas;

	public String getEBas() {
		if (cEBas == null) {
			return "";
		} else {
			return cEBas;
		}
	}

	public void setcEBas(String cEBas) {
		this.cEBas = cEBas;
	}

	/**
	 * iPreEBas is written through setcPreEBas, with a c prefix unlike the other iPreE setters.
	 * Callers and reflection-based tools must use that exact name.
	 */
	private int iPreEBas;

	public int getPreEBas() {
		return iPreEBas;
	}

	public void setcPreEBas(int iPreEBas) {
		this.iPreEBas = iPreEBas;
	}

	private float dCanEBas;

	public float getCanEBas() {
		return dCanEBas;
	}

	public void setdCanEBas(float dCanEBas) {
		this.dCanEBas = dCanEBas;
	}

	private String lSelELog;

	public String getSelELog() {
		if (lSelELog == null) {
			return "";
		} else {
			return lSelELog;
		}
	}

	public void setlSelELog(String lSelELog) {
		this.lSelELog = lSelELog;
	}

	private String cELog;

	public String getELog() {
		if (cELog == null) {
			return "";
		} else {
			return cELog;
		}
	}

	public void setcELog(String cELog) {
		this.cELog = cELog;
	}

	private int iPreELog;

	public int getPreELog() {
		return iPreELog;
	}

	public void setiPreELog(int iPreELog) {
		this.iPreELog = iPreELog;
	}

	private float dCanELog;

	public float getCanELog() {
		return dCanELog;
	}

	public void setdCanELog(float dCanELog) {
		this.dCanELog = dCanELog;
	}

	private String lSelECom;

	public String getSelECom() {
		if (lSelECom == null) {
			return "";
		} else {
			return lSelECom;
		}
	}

	public void setlSelECom(String lSelECom) {
		this.lSelECom = lSelECom;
	}

	private String cECom;

	public String getECom() {
		if (cECom == null) {
			return "";
		} else {
			return cECom;
		}
	}

	public void setcECom(String cECom) {
		this.cECom = cECom;
	}

	private int iPreECom;

	public int getPreECom() {
		return iPreECom;
	}

	public void setiPreECom(int iPreECom) {
		this.iPreECom = iPreECom;
	}

	private float dCanECom;

	public float getCanECom() {
		return dCanECom;
	}

	public void setdCanECom(float dCanECom) {
		this.dCanECom = dCanECom;
	}

	private String lSelECsm;

	public String getSelECsm() {
		if (lSelECsm == null) {
			return "";
		} else {
			return lSelECsm;
		}
	}

	public void setlSelECsm(String lSelECsm) {
		this.lSelECsm = lSelECsm;
	}

	private String cECsm;

	public String getECsm() {
		if (cECsm == null) {
			return "";
		} else {
			return cECsm;
		}
	}

	public void setcECsm(String cECsm) {
		this.cECsm = cECsm;
	}

	private int iPreECsm;

	public int getPreECsm() {
		return iPreECsm;
	}

	public void setiPreECsm(int iPreECsm) {
		this.iPreECsm = iPreECsm;
	}

	/**
	 * Spelled dCanECSm with a capital S in both field and accessors, while the other Csm fields
	 * use lowercase sm.
	 */
	private float dCanECSm;

	public float getCanECSm() {
		return dCanECSm;
	}

	public void setdCanECSm(float dCanECSm) {
		this.dCanECSm = dCanECSm;
	}

	private String lSelEPes;

	public String getSelEPes() {
		if (lSelEPes == null) {
			return "";
		} else {
			return lSelEPes;
		}
	}

	public void setlSelEPes(String lSelEPes) {
		this.lSelEPes = lSelEPes;
	}

	private String cEPes;

	public String getEPes() {
		if (cEPes == null) {
			return "";
		} else {
			return cEPes;
		}
	}

	public void setcEPes(String cEPes) {
		this.cEPes = cEPes;
	}

	private int iPreEPes;

	public int getPreEPes() {
		return iPreEPes;
	}

	public void setiPreEPes(int iPreEPes) {
		this.iPreEPes = iPreEPes;
	}

	private float dCanEPes;

	public float getCanEPes() {
		return dCanEPes;
	}

	public void setdCanEPes(float dCanEPes) {
		this.dCanEPes = dCanEPes;
	}

	/**
	 * dTara and cVArTara are the only fields, besides code and presentation, that the
	 * four-argument constructor sets.
	 */
	private float dTara;

	public float getTara() {
		return dTara;
	}

	public void setdTara(float dTara) {
		this.dTara = dTara;
	}

	private String cVArTara;

	public String getVArTara() {
		if (cVArTara == null) {
			return "";
		} else {
			return cVArTara;
		}
	}

	public void setcVArTara(String cVArTara) {
		this.cVArTara = cVArTara;
	}

	private String cUndComF;

	public String getUndComF() {
		if (cUndComF == null) {
			return "";
		} else {
			return cUndComF;
		}
	}

	public void setcUndComF(String cUndComF) {
		this.cUndComF = cUndComF;
	}

	private String cSiCE;

	public String getSiCE() {
		if (cSiCE == null) {
			return "";
		} else {
			return cSiCE;
		}
	}

	public void setcSiCE(String cSiCE) {
		this.cSiCE = cSiCE;
	}

	private String cSiOfe;

	public String getSiOfe() {
		if (cSiOfe == null) {
			return "";
		} else {
			return cSiOfe;
		}
	}

	public void setcSiOfe(String cSiOfe) {
		this.cSiOfe = cSiOfe;
	}

	/**
	 * Capitalised field name, so constructors assign it without this when the parameter is
	 * lowercase. The five-argument and display constructors use this.Imagen because their
	 * parameter is also capitalised.
	 */
	private String Imagen;

	public String getImagen() {
		if (Imagen == null) {
			return "";
		} else {
			return Imagen;
		}
	}

	public void setImagen(String imagen) {
		Imagen = imagen;
	}

	/**
	 * Six Env pairs (Alm, Bas, Log, Com, Csm, Pes) each hold a float Tar and a String Tav. Their
	 * setters drop the type prefix (setEnvAlmTar), unlike most earlier setters.
	 */
	private float dEnvAlmTar;

	public float getEnvAlmTar() {
		return dEnvAlmTar;
	}

	public void setEnvAlmTar(float dEnvAlmTar) {
		this.dEnvAlmTar = dEnvAlmTar;
	}

	private String cEnvAlmTav;

	public String getEnvAlmTav() {
		if (cEnvAlmTav == null) {
			return "";
		} else {
			return cEnvAlmTav;
		}
	}

	public void setEnvAlmTav(String cEnvAlmTav) {
		this.cEnvAlmTav = cEnvAlmTav;
	}

	private float dEnvBasTar;

	public float getEnvBasTar() {
		return dEnvBasTar;
	}

	public void setEnvBasTar(float dEnvBasTar) {
		this.dEnvBasTar = dEnvBasTar;
	}

	private String cEnvBasTav;

	public String getEnvBasTav() {
		if (cEnvBasTav == null) {
			return "";
		} else {
			return cEnvBasTav;
		}
	}

	public void setEnvBasTav(String cEnvBasTav) {
		this.cEnvBasTav = cEnvBasTav;
	}

	private float dEnvLogTar;

	public float getEnvLogTar() {
		return dEnvLogTar;
	}

	public void setEnvLogTar(float dEnvLogTar) {
		this.dEnvLogTar = dEnvLogTar;
	}

	private String cEnvLogTav;

	public String getEnvLogTav() {
		if (cEnvLogTav == null) {
			return "";
		} else {
			return cEnvLogTav;
		}
	}

	public void setEnvLogTav(String cEnvLogTav) {
		this.cEnvLogTav = cEnvLogTav;
	}

	private float dEnvComTar;

	public float getEnvComTar() {
		return dEnvComTar;
	}

	public void setEnvComTar(float dEnvComTar) {
		this.dEnvComTar = dEnvComTar;
	}

	private String cEnvComTav;

	public String getEnvComTav() {
		if (cEnvComTav == null) {
			return "";
		} else {
			return cEnvComTav;
		}
	}

	public void setEnvComTav(String cEnvComTav) {
		this.cEnvComTav = cEnvComTav;
	}

	private float dEnvCsmTar;

	public float getEnvCsmTar() {
		return dEnvCsmTar;
	}

	public void setEnvCsmTar(float dEnvCsmTar) {
		this.dEnvCsmTar = dEnvCsmTar;
	}

	private String cEnvCsmTav;

	public String getEnvCsmTav() {
		if (cEnvCsmTav == null) {
			return "";
		} else {
			return cEnvCsmTav;
		}
	}

	public void setEnvCsmTav(String cEnvCsmTav) {
		this.cEnvCsmTav = cEnvCsmTav;
	}

	private float dEnvPesTar;

	public float getEnvPesTar() {
		return dEnvPesTar;
	}

	public void setEnvPesTar(float dEnvPesTar) {
		this.dEnvPesTar = dEnvPesTar;
	}

	private String cEnvPesTav;

	public String getEnvPesTav() {
		if (cEnvPesTav == null) {
			return "";
		} else {
			return cEnvPesTav;
		}
	}

	public void setEnvPesTav(String cEnvPesTav) {
		this.cEnvPesTav = cEnvPesTav;
	}

	/**
	 * iSituacion is set by the two or-carrying constructors and all full constructors, so it is
	 * the one int shared by both constructor families.
	 */
	private int iSituacion;

	public int getSituacion() {
		return iSituacion;
	}

	public void setSituacion(int iSituacion) {
		this.iSituacion = iSituacion;
	}

	/**
	 * iAgAlm to iAgFra are int fields. The eight-argument numeric constructor sets only iAgBas,
	 * iAgLog, iAgCom and iAgCsm, so iAgAlm and iAgFra stay 0 there. iAgFra is filled only by the
	 * full constructors.
	 */
	private int iAgAlm;

	public int getAgAlm() {
		return iAgAlm;
	}

	public void setAgAlm(int iAgAlm) {
		this.iAgAlm = iAgAlm;
	}

	private int iAgBas;

	public int getAgBas() {
		return iAgBas;
	}

	public void setAgBas(int iAgBas) {
		this.iAgBas = iAgBas;
	}

	private int iAgLog;

	public int getAgLog() {
		return iAgLog;
	}

	public void setAgLog(int iAgLog) {
		this.iAgLog = iAgLog;
	}

	private int iAgCom;

	public int getAgCom() {
		return iAgCom;
	}

	public void setAgCom(int iAgCom) {
		this.iAgCom = iAgCom;
	}

	private int iAgCsm;

	public int getAgCsm() {
		return iAgCsm;
	}

	public void setAgCsm(int iAgCsm) {
		this.iAgCsm = iAgCsm;
	}

	private int iAgFra;

	public int getAgFra() {
		return iAgFra;
	}

	public void setAgFra(int iAgFra) {
		this.iAgFra = iAgFra;
	}

	/**
	 * Filled only by the three constructors whose parameters are named ExiAlm, or by setExiAlm.
	 * The getter maps null to "".
	 */
	private String cExiAlm;

	public String getExiAlm() {
		if (cExiAlm == null) {
			return "";
		} else {
			return cExiAlm;
		}
	}

	public void setExiAlm(String cExiAlm) {
		this.cExiAlm = cExiAlm;
	}

	/**
	 * Primitive boolean, so it defaults to false for every constructor that does not take Simple.
	 */
	private boolean lSimple;

	public boolean islSimple() {
		return lSimple;
	}

	public void setlSimple(boolean lSimple) {
		this.lSimple = lSimple;
	}

	// Ordena por el criterio indicado en "or": codigo, Descripcion o Familia
	@Override
	public int compareTo(Object o) {
		// The result is normalised to -1, 0 or 1 whatever magnitude String.compareTo returns. Only
		// this object's or is read; the argument's or is ignored. Every element of a list being
		// sorted should therefore carry the same criterion.
		int compare;
		int resu = 0;
		// Throws ClassCastException when o is not an Articulo, and the field reads below throw
		// NullPointerException when o is null.
		Articulo f = (Articulo)o;
		// or must be non-null here. The match is exact and case-sensitive, so "Codigo" falls
		// through to the end and returns 0. The ordering is lexicographic by character: "A10"
		// against "A2" compares '1' with '2' and returns -1, so "A10" sorts first.
		if(or.equals("codigo")){
			compare = this.cCodigo.compareTo(f.cCodigo);
			if (compare > 0) {
				return 1;
			} else if (compare < 0) {
				return -1;
			} else {
				return 0;
			}
		}
		// Compares cDes of both objects character by character, so uppercase letters order before
		// lowercase ones under String.compareTo. Both descriptions must be non-null.
		if (or.equals("Descripcion")) {
			compare = this.cDes.compareTo(f.cDes);
			if (compare > 0) {
				return 1;
			} else if (compare < 0) {
				return -1;
			} else {
				return 0;
			}
		}
		// Numeric comparison with no subtraction, so extreme ifam values cannot overflow the
		// result. For example, Integer.MIN_VALUE against 1 still yields -1.
		if (or.equals("Familia")) {
			if (this.ifam > f.ifam) {
				return 1;
			} else if (this.ifam < f.ifam) {
				return -1;
			} else {
				return 0;
			}
		}
		// Reached when or matches none of the three criteria. Every pair then compares equal, and
		// a stable sort such as Collections.sort leaves the list in its input order.
		return resu;
	}

	/**
	 * Filled only by the 17-argument constructor or setdCantVend. Its getter keeps the d prefix.
	 */
	private float dCantVend;

	public float getdCantVend() {
		return dCantVend;
	}

	public void setdCantVend(float dCantVend) {
		this.dCantVend = dCantVend;
	}

	/**
	 * Set only by the full constructor that ends with cUbicacion, or by setMinVta.
	 */
	private int iMinVta;

	public int getMinVta() {
		return iMinVta;
	}

	public void setMinVta(int iMinVta) {
		this.iMinVta = iMinVta;
	}

	/**
	 * The getter appears before the field declaration, which Java allows for instance fields.
	 */
	public float getdUndConPorciones() {
		return dUndConPorciones;
	}

	public void setdUndConPorciones(float dUndConPorciones) {
		this.dUndConPorciones = dUndConPorciones;
	}

	private float dUndConPorciones;

	/**
	 * cVarios and cTipoIva getters return the raw field, so null comes back for objects not built
	 * with the longest full constructor. This is unlike the "" returned by the earlier String
	 * getters.
	 */
	private String cVarios;

	private String cTipoIva;

	public String getcVarios() {
		return cVarios;
	}

	public void setcVarios(String cVarios) {
		this.cVarios = cVarios;
	}

	public String getcTipoIva() {
		return cTipoIva;
	}

	public void setcTipoIva(String cTipoIva) {
		this.cTipoIva = cTipoIva;
	}

	/**
	 * The sort criterion read by compareTo. The meaningful values are "codigo", "Descripcion" and
	 * "Familia"; anything else makes compareTo return 0. getOr returns null when unset.
	 */
	private String or;

	public String getOr() {
		return or;
	}

	public void setOr(String or) {
		this.or = or;
	}

	/**
	 * Set only by the full constructor that ends with this flag, or by its setter. compareTo does
	 * not consider it.
	 */
	private boolean lSeleccionado;

	public boolean islSeleccionado() {
		return lSeleccionado;
	}

	public void setlSeleccionado(boolean lSeleccionado) {
		this.lSeleccionado = lSeleccionado;
	}

	/**
	 * Returns the raw value; null when not set by the longest full constructor or setcGrefu.
	 */
	private String cGrefu;

	public String getcGrefu() {
		return cGrefu;
	}

	public void setcGrefu(String cGrefu) {
		this.cGrefu = cGrefu;
	}
	
	/**
	 * Stored as given; this class computes nothing from it.
	 */
	private float dRentabilidad;

	public float getdRentabilidad() {
		return dRentabilidad;
	}

	public void setdRentabilidad(float dRentabilidad) {
		this.dRentabilidad = dRentabilidad;
	}

	/**
	 * Like the other late additions, the getter does not convert null to "".
	 */
	private String cUbicacion;

	public String getcUbicacion() {
		return cUbicacion;
	}

	public void setcUbicacion(String cUbicacion) {
		this.cUbicacion = cUbicacion;
	}
    //Campos de linea de reserva
    private int i_ReservaInd;
    /**
     * These fields are set only by the reservation constructor or the setters below. They share no
     * storage with the catalog fields, so cReservaArticulo and iReservaPresentacion are
     * independent of cCodigo and iPrese.
     */
    private int iReservaAlmacen;
    private String cReservaCliente;
    private int iReservaDirEnvio;
    private String cReservaArticulo;
    private int iReservaPresentacion;
    /**
     * The date is kept as a String with no parsing or format check, so any text a caller passes is
     * stored and returned as is.
     */
    private String cReservaFecha;
    private int iReservaUnidades;
    /**
     * dReservaCantidad and iReservaUnidades are stored separately, and nothing here keeps them
     * consistent with each other or with dReservaPrecio.
     */
    private float dReservaCantidad;
    private float dReservaPrecio;

    //Métodos de linea de reserva
    public int getI_ReservaInd() {
        // The Reserva getters return raw values, so the String ones give null for objects not
        // built with the reservation constructor.
        return i_ReservaInd;
    }

    /**
     * Setter parameters use the short names from the reservation constructor (i_Ind, iAlmacen and
     * so on), while the fields carry the Reserva prefix.
     */
    public void setI_ReservaInd(int i_Ind) {
        this.i_ReservaInd = i_Ind;
    }

    public int getiReservaAlmacen() {
        return iReservaAlmacen;
    }

    public void setiReservaAlmacen(int iAlmacen) {
        this.iReservaAlmacen = iAlmacen;
    }

    public String getcReservaCliente() {
        return cReservaCliente;
    }

    public void setcReservaCliente(String cCliente) {
        this.cReservaCliente = cCliente;
    }

    public int getiReservaDirEnvio() {
        return iReservaDirEnvio;
    }

    public void setiReservaDirEnvio(int iDirEnvio) {
        this.iReservaDirEnvio = iDirEnvio;
    }

    public String getcReservaArticulo() {
        return cReservaArticulo;
    }

    public void setcReservaArticulo(String cArticulo) {
        this.cReservaArticulo = cArticulo;
    }

    public int getiReservaPresentacion() {
        return iReservaPresentacion;
    }

    public void setiReservaPresentacion(int iPresentacion) {
        this.iReservaPresentacion = iPresentacion;
    }

    public String getcReservaFecha() {
        return cReservaFecha;
    }

    public void setcReservaFecha(String cFecha) {
        this.cReservaFecha = cFecha;
    }

    public int getiReservaUnidades() {
        return iReservaUnidades;
    }

    public void setiReservaUnidades(int iUnidades) {
        this.iReservaUnidades = iUnidades;
    }

    public float getdReservaCantidad() {
        return dReservaCantidad;
    }

    public void setdReservaCantidad(float dCantidad) {
        this.dReservaCantidad = dCantidad;
    }

    public float getdReservaPrecio() {
        return dReservaPrecio;
    }

    public void setdReservaPrecio(float dPrecio) {
        this.dReservaPrecio = dPrecio;
    }


}
