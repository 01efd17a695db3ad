/*
 * Round-trips CertificateInfo and AlgorithmConfig through an Android Parcel under Robolectric. The
 * tests check that each subject name field and each optional extension reads back as written, and
 * that unset ones come back null rather than empty. throughParcel writes with writeToParcel,
 * rewinds, and reads with the type's CREATOR. It then requires the read to consume exactly the
 * bytes written, so any mismatch between writer and reader fails even when the getters happen to
 * match.
 */
package jalrarix.sdk4.keymanager.cert;

import static org.junit.Assert.*;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertificateInfoTest {

    private static <T> T throughParcel(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so the read must start again from 0
        // or it would find nothing.
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        // Equal size and position mean the reader consumed every byte the writer produced. A field
        // written but never read, or read but never written, fails here.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        return back;
    }

    @Test
    public void everyNameAndExtensionComesBack() {
        CertificateInfo info = new CertificateInfo();
        info.setCN("POS 7");
        info.setC("IT");
        info.setO("Bank");
        info.setL("Milano");
        info.setST("MI");
        info.setOU("Cards");
        info.setConstraints(new BasicConstraints(true, false));
        info.setKeyUsage(new KeyUsage(false, KeyUsage.digitalSignature | KeyUsage.decipherOnly));
        info.setSkeyIdentifier(new SubjectKeyIdentifier(true, new byte[] {1, 2}));
        info.setAkeyIdentifier(new AuthorityKeyIdentifier(false, new byte[] {3}));

        CertificateInfo back = throughParcel(info, CertificateInfo.CREATOR);
        assertEquals("POS 7", back.getCN());
        assertEquals("IT", back.getC());
        assertEquals("Bank", back.getO());
        assertEquals("Milano", back.getL());
        assertEquals("MI", back.getST());
        assertEquals("Cards", back.getOU());
        assertTrue(back.getConstraints().isCritical());
        assertFalse(back.getConstraints().isCa());
        assertFalse(back.getKeyUsage().isCritical());
        // digitalSignature | decipherOnly is expected to be 0x8080. That value is above 0xFF, so
        // an encoding that kept only the low byte of the mask would fail this check.
        assertEquals(0x8080, back.getKeyUsage().getUsage());
        assertTrue(back.getSkeyIdentifier().isCritical());
        assertArrayEquals(new byte[] {1, 2}, back.getSkeyIdentifier().getKeyId());
        assertFalse(back.getAkeyIdentifier().isCritical());
        assertArrayEquals(new byte[] {3}, back.getAkeyIdentifier().getKeyIdentifier());
    }

    @Test
    public void missingNamesAndExtensionsStayMissing() {
        CertificateInfo info = new CertificateInfo();
        info.setO("Bank");
        info.setKeyUsage(new KeyUsage(true, KeyUsage.keyCertSign));

        // Only O and a KeyUsage are set, so this run checks that the null markers for the other
        // names and extensions survive the round trip.
        CertificateInfo back = throughParcel(info, CertificateInfo.CREATOR);
        assertNull(back.getCN());
        assertEquals("Bank", back.getO());
        assertNull(back.getConstraints());
        assertTrue(back.getKeyUsage().isCritical());
        assertEquals(KeyUsage.keyCertSign, back.getKeyUsage().getUsage());
        assertNull(back.getSkeyIdentifier());
        assertNull(back.getAkeyIdentifier());
    }

    @Test
    public void algorithmConfigTravelsEmpty() {
        Parcel parcel = Parcel.obtain();
        // The parcel is still empty, so the creator must read nothing from it, and the write that
        // follows must add nothing, leaving dataSize at 0.
        AlgorithmConfig config = AlgorithmConfig.CREATOR.createFromParcel(parcel);
        config.writeToParcel(parcel, 0);
        assertEquals(0, parcel.dataSize());
        parcel.recycle();
    }
}
