package com.dorsafen.uk.jado.uiUtilities;

import android.net.DnsResolver;
import android.net.Network;
import android.os.CancellationSignal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * DnsResolver as the device's resolver answers: Robolectric's own throws, as it has no resolver
 * daemon. The name is resolved by the JVM on the given executor; tests give only names that
 * resolve on this machine.
 */
@Implements(DnsResolver.class)
public class ShadowDnsResolver {

    @Implementation
    protected void query(Network network, String domain, int flags, Executor executor,
                         CancellationSignal cancellationSignal, DnsResolver.Callback<? super List<InetAddress>> callback) {
        executor.execute(() -> {
            try {
                callback.onAnswer(Arrays.asList(InetAddress.getAllByName(domain)), 0);
            } catch (UnknownHostException e) {
                callback.onError(new DnsResolver.DnsException(DnsResolver.ERROR_SYSTEM, e));
            }
        });
    }
}
