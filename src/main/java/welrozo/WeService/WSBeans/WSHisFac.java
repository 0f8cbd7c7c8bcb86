/*
 * Carries one row of eight values (three strings, two floats, three ints) that can travel between
 * Android components as a Parcelable. writeToParcel writes the fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order. The two must
 * change together or values land in the wrong fields.
 */
package welrozo.WeService.WSBeans;

import android.os.Parcel;
import android.os.Parcelable;

public class WSHisFac implements Parcelable {

    private String pcNum;
    private String pcFea;
    private String pcSer;
    /**
     * Amounts are float, which keeps only about seven significant digits.
     */
    private float pdImp;
    private float pdNum;
    private int piEje;
    private int piTer;
    private int piCen;

    public WSHisFac(String pcNum, String pcFea, String pcSer, float pdImp,float pdNum,int piEje,int piTer, int piCen) {
        this.pcNum = pcNum;
        this.pcFea = pcFea;
        this.pcSer = pcSer;
        this.pdImp = pdImp;
        this.pdNum = pdNum;
        this.piEje = piEje;
        this.piTer = piTer;
        this.piCen = piCen;
    }

    /**
     * Leaves the strings null and the numbers zero. Parcel writes and reads null strings, so such
     * an instance still round-trips.
     */
    public WSHisFac(){}

    // Lee los campos en el mismo orden en que los escribe writeToParcel
    protected WSHisFac(Parcel in) {
        pcNum = in.readString();
        pcFea = in.readString();
        pcSer = in.readString();
        pdImp = in.readFloat();
        pdNum = in.readFloat();
        piEje = in.readInt();
        piTer = in.readInt();
        piCen = in.readInt();
    }



    /**
     * Android finds this static field by the name CREATOR and uses it to rebuild single instances
     * and arrays when unparcelling.
     */
    public static final Creator<WSHisFac> CREATOR = new Creator<WSHisFac>() {
        @Override
        public WSHisFac createFromParcel(Parcel in) {
            return new WSHisFac(in);
        }

        @Override
        public WSHisFac[] newArray(int size) {
            return new WSHisFac[size];
        }
    };

    public String getPcNum() {
        return pcNum;
    }

    public void setPcNum(String pcNum) {
        this.pcNum = pcNum;
    }

    public String getPcFea() {
        return pcFea;
    }

    public void setPcFea(String pcFea) {
        this.pcFea = pcFea;
    }

    public float getPdImp() {
        return pdImp;
    }

    public void setPdImp(float pdImp) {
        this.pdImp = pdImp;
    }

    public String getPcSer() {
        return pcSer;
    }

    public void setPcSer(String pcSer) {
        this.pcSer = pcSer;
    }

    public float getPdNum() {
        return pdNum;
    }

    public void setPdNum(float pdNum) {
        this.pdNum = pdNum;
    }

    public int getPiEje() {
        return piEje;
    }

    public void setPiEje(int piEje) {
        this.piEje = piEje;
    }

    public int getPiTer() {
        return piTer;
    }

    public void setPiTer(int piTer) {
        this.piTer = piTer;
    }

    public int getPiCen() {
        return piCen;
    }

    public void setPiCen(int piCen) {
        this.piCen = piCen;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is three strings, two floats, three ints. For example, inserting a field here
        // without the same insertion in the Parcel constructor shifts every later read by one.
        dest.writeString(pcNum);
        dest.writeString(pcFea);
        dest.writeString(pcSer);
        dest.writeFloat(pdImp);
        dest.writeFloat(pdNum);
        dest.writeInt(piEje);
        dest.writeInt(piTer);
        dest.writeInt(piCen);
    }
}
