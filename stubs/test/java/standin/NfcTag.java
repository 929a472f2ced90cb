package standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;

/**
 * Stand-in (test side): an NDEF tag, blank or holding a message, that the phone reads
 * ({@link Phone#touchTag}) and the app writes through Android's Ndef class, which reaches the tag
 * through the tag service below. It keeps the message last written. {@link Connect} lets a tag
 * technology's connect() reach the tag's service as on a phone (Robolectric's shadow only marks
 * it connected); it is registered for every test in src/test/resources/robolectric.properties.
 */
public final class NfcTag {
    public volatile NdefMessage message;

    public NfcTag(NdefMessage message) {
        this.message = message;
    }

    private final INfcTag service = new INfcTag.Default() {
        @Override
        public int connect(int handle, int technology) {
            return 0;
        }

        @Override
        public boolean isNdef(int handle) {
            return true;
        }

        @Override
        public boolean isPresent(int handle) {
            return true;
        }

        @Override
        public boolean isTagUpToDate(long cookie) {
            return true;
        }

        @Override
        public int ndefWrite(int handle, NdefMessage written) {
            message = written;
            return 0;
        }
    };

    @Implements(className = "android.nfc.tech.BasicTagTechnology", isInAndroidSdk = false)
    public static class Connect extends ShadowBasicTagTechnology {
        @RealObject
        private Object technology;

        @Implementation
        protected void connect() throws IOException {
            reflector(Direct.class, technology).connect();
            super.connect();
        }

        @ForType(className = "android.nfc.tech.BasicTagTechnology")
        interface Direct {
            @org.robolectric.util.reflector.Direct
            void connect() throws IOException;
        }
    }

    /** The tag as the phone's NFC service hands it to an app. */
    Tag tag() {
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, 2);
        return new Tag(new byte[]{4, 0x2E, 0x1A, 0x5B, 0x3C, 0x11, (byte) 0x80}, new int[]{TagTechnology.NDEF},
                new Bundle[]{ndef}, 1, 0L, service);
    }
}
