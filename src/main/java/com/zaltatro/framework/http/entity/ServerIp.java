/*
 * Holds a version, a domain and three lists of address strings, and can travel between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor handle the fields in the
 * same order, and CREATOR calls that constructor when a parcel is read back. Equality and hashing
 * look only at version and domain.
 */
package com.zaltatro.framework.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ServerIp implements Parcelable {

    private int version;

    private String domain;

    /**
     * This list and the two below are parcelled with writeStringList, so null survives a round
     * trip as null rather than as an empty list.
     */
    private List<String> ctel;

    private List<String> cucc;
    private List<String> cmcc;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public List<String> getCtel() {
        return ctel;
    }

    public void setCtel(List<String> ctel) {
        this.ctel = ctel;
    }

    public List<String> getCucc() {
        return cucc;
    }

    public void setCucc(List<String> cucc) {
        this.cucc = cucc;
    }

    public List<String> getCmcc() {
        return cmcc;
    }

    public void setCmcc(List<String> cmcc) {
        this.cmcc = cmcc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here must match the read order in the Parcel constructor exactly,
        // because a Parcel holds no field names and reading out of order would shift every later
        // value.
        parcel.writeInt(this.version);
        parcel.writeString(this.domain);
        parcel.writeStringList(this.ctel);
        parcel.writeStringList(this.cucc);
        parcel.writeStringList(this.cmcc);
    }

    public ServerIp() {
    }

    protected ServerIp(Parcel parcel) {
        this.version = parcel.readInt();
        this.domain = parcel.readString();
        // createStringArrayList always builds a new ArrayList, so a list passed to a setter and
        // then parcelled comes back as a separate instance.
        this.ctel = parcel.createStringArrayList();
        this.cucc = parcel.createStringArrayList();
        this.cmcc = parcel.createStringArrayList();
    }

    @Override
    public String toString() {
        return "ServerIp{" +
                "version=" + version +
                ", domain='" + domain + '\'' +
                ", ctel=" + ctel +
                ", cucc=" + cucc +
                ", cmcc=" + cmcc +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ServerIp serverIp = (ServerIp) o;

        // The three lists take no part in equality, so two objects with the same version and
        // domain but different lists compare equal.
        if (getVersion() != serverIp.getVersion())
            return false;
        return getDomain() != null ? getDomain().equals(serverIp.getDomain()) : serverIp.getDomain() == null;

    }

    @Override
    public int hashCode() {
        int result = getVersion();
        // This uses the same two fields as equals, which keeps equal objects hashing alike:
        // version 2 with a null domain gives 31 * 2 + 0 = 62.
        result = 31 * result + (getDomain() != null ? getDomain().hashCode() : 0);
        return result;
    }

    public static final Creator<ServerIp> CREATOR = new Creator<ServerIp>() {
        @Override
        public ServerIp createFromParcel(Parcel parcel) {
            return new ServerIp(parcel);
        }

        @Override
        public ServerIp[] newArray(int i) {
            return new ServerIp[i];
        }
    };
}
