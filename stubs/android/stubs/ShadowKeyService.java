// Stand-in for the external key device and its native library, which nothing serves: a Robolectric
// shadow of KeyService's natives for a device with no key inserted. The certificate type answers
// 0 (no key), and every check answers NO_DEVICE.
package stubs;

import com.torbezo.trustaccess.sdks.logic.KeyService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(KeyService.class)
public class ShadowKeyService {

    public static final int NO_DEVICE = -1;

    @Implementation
    public void getCertType(String containerName, int encryAlgFlag, int[] certype, int[] subType) {
        certype[0] = 0;
        subType[0] = 0;
    }

    @Implementation
    public int cacheCerts(String containerName, String pin, String pUkeyID, int certNum) {
        return NO_DEVICE;
    }

    @Implementation
    public int sansecCacheGuomiCert(String pUkeyID, String pKeyAlg) {
        return NO_DEVICE;
    }

    @Implementation
    public int verifyPin(String containerName, String pin, int iCert) {
        return NO_DEVICE;
    }

    @Implementation
    public int isExternalkeyExisted(String containerName, int certFlag) {
        return NO_DEVICE;
    }
}
