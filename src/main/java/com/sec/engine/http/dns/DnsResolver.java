/*
 * Resolves a URL's host name to an address, with an optional bound on the wait. When the timeout
 * is positive, resolve runs a DnsLookupTask on a new thread and waits up to that many
 * milliseconds; otherwise it runs the task inline. The task stores its result through synchronized
 * accessors, so the waiting thread sees an address written by the worker. A missing address,
 * whether the lookup failed or had not finished, becomes RequestTimeoutException.
 */
package com.sec.engine.http.dns;

import com.sec.engine.http.errors.RequestTimeoutException;
import com.sec.engine.util.Logger;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

public final class DnsResolver {

    /**
     * Holds one lookup's result; address stays null while the lookup is running and after it
     * fails.
     */
    public static final class DnsLookupTask implements Runnable {
        public final String host;
        public InetAddress address;

        public DnsLookupTask(String hostName) {
            this.host = hostName;
        }

        @Override
        public final void run() {
            try {
                setAddress(InetAddress.getByName(this.host));
            } catch (UnknownHostException e) {
                Logger.logDebugWithThrowable("URLUtil", "DNSResolver Runnable run  meets exception", e);
            }
        }

        public final synchronized InetAddress getAddress() {
            return this.address;
        }

        private synchronized void setAddress(InetAddress address) {
            this.address = address;
        }
    }

    /**
     * Resolve host using dnsTimeout
     */
    public static InetAddress resolve(URL url, long dnsTimeout) throws RequestTimeoutException {
        InetAddress result1;
        DnsLookupTask dnsLookupTask = new DnsLookupTask(url.getHost());
        if (dnsTimeout > 0) {
            Thread dnsThread = new Thread(dnsLookupTask);
            dnsThread.start();
            try {
                // If join returns on timeout, the worker keeps running and any address it sets
                // later is not read.
                dnsThread.join(dnsTimeout);
            } catch (InterruptedException e) {
                Logger.logWarnWithThrowable("DNS lookup interrupted", e);
                // Interruption returns null instead of throwing, so callers must check for null as
                // well as catch the exception.
                return null;
            }
        } else {
            dnsLookupTask.run();
        }

        result1 = dnsLookupTask.getAddress();

        // Covers both a lookup that hit UnknownHostException and one still running at the
        // deadline, e.g. dnsTimeout 500 with a lookup that takes 2000 ms.
        if (result1 == null) {
            throw new RequestTimeoutException("Resolve Host IP Timedout");
        }

        url.getHost();
        result1.getHostAddress();
        return result1;
    }
}
