/*
 * Robolectric tests that check the utility helpers against shadowed Android services. They cover
 * IP literal detection, RSA signature checks against a freshly generated key pair, and SIM
 * operator reads that depend on SIM state and on which slot holds an active subscription.
 */
package com.meizu.gslb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

/**
 * The Robolectric runner supplies the shadowed telephony and subscription services that the SIM
 * tests configure.
 */
@RunWith(RobolectricTestRunner.class)
public class GslbUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void ipAddressIsIpv4OrIpv6Literal() {
        assertTrue(IpUtils.isIpAddress("127.0.0.1"));
        assertTrue(IpUtils.isIpAddress("::1"));
        // 256 is outside the 0–255 octet range, so it must not count as IPv4.
        assertFalse(IpUtils.isIpAddress("256.0.0.1"));
        assertFalse(IpUtils.isIpAddress("gslb.example.com"));
    }

    @Test
    public void rsaSignChecksOutOnlyForSignedText() throws Exception {
        KeyPair keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The text is signed as UTF-8 bytes with MD5withRSA and Base64-encoded, which is the form
        // the assertions expect checkRSASign to accept.
        Signature signature = Signature.getInstance("MD5withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update("域名=1".getBytes(StandardCharsets.UTF_8));
        String sign = Base64.getEncoder().encodeToString(signature.sign());
        // The key is passed as the Base64 of the public key's standard encoded form.
        String key = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
        assertTrue(RSAUtil.checkRSASign("域名=1", sign, key));
        // Changing the text under the same signature and key must fail the check.
        assertFalse(RSAUtil.checkRSASign("域名=2", sign, key));
        // A Base64 value that is not a key must yield false rather than an exception.
        assertFalse(RSAUtil.checkRSASign("域名=1", sign, "bm90IGEga2V5"));
    }

    @Test
    public void simOperatorCodeOnlyForReadySim() {
        TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setSimOperator("46000");
        shadowOf(telephonyManager).setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals("46000", SimUtil.getConnectedSimOpCode(app));
        // With the operator still set, an absent SIM must give an empty string.
        shadowOf(telephonyManager).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("", SimUtil.getConnectedSimOpCode(app));
    }

    @Test
    public void mzTelephonyManagerReadsOnlyASlotWithSubscription() {
        SubscriptionManager subscriptionManager = (SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // The only active subscription sits in slot index 1.
        shadowOf(subscriptionManager).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(1).buildSubscriptionInfo());
        MzTelephonyManager second = new MzTelephonyManager(app, MzTelephonyManager.SimPosition.SECOND);
        // SECOND is expected to give an empty code, while FIRST below gives null. Neither position
        // reports as connected.
        assertEquals("", second.getSimOpCode());
        assertFalse(second.isSimConnected());
        MzTelephonyManager first = new MzTelephonyManager(app, MzTelephonyManager.SimPosition.FIRST);
        assertNull(first.getSimOpCode());
        assertFalse(first.isSimConnected());
    }
}
