/*
 * Tracks in-flight requests by hash, grouped under a method key, with a running total. addRequest
 * ignores a hash already present under any method, so each hash is held once across the map and
 * requestsCount equals the sum of the list sizes. removeRequest drops the first match and deletes
 * a method's list once it empties. All public methods lock on the instance, so the count and the
 * lists change together.
 */
package com.zenrolia.mediktor.lib.data.external.requestQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestQueueMap {

    /**
     * Total across all methods, kept in step with the lists by addRequest and removeRequest rather
     * than recomputed from them.
     */
    protected int requestsCount = 0;
    // Each entry is a method with a list related to it with the request hashes

    Map<String, List<String>> requests = new HashMap<>();

    public RequestQueueMap() {
        requestsCount = 0;
    }

    /**
     * Scans every method's list, so cost grows with the total count. It takes the same lock as
     * addRequest and removeRequest, which call it inside theirs.
     */
    public synchronized boolean hasRequest(String requestHash) {

        for (String method : requests.keySet()) {
            List<String> hashes = requests.get(method);
            if (hashes != null) {
                for (int i = 0; i < hashes.size(); i++) {
                    if (hashes.get(i) != null && hashes.get(i).equals(requestHash)) return true;
                }
            }
        }
        return false;

    }

    public void addRequest(String method, String requestHash) {
        synchronized (this) {
            // The duplicate check spans every method, so adding hash h under method B when h is
            // already under A changes nothing and the count stays the same.
            if (!hasRequest(requestHash)) {
                // Lists are created on first use and deleted by removeRequest when they empty, so
                // while only these methods change the map, each key maps to a non-empty list.
                if (requests.get(method) == null) requests.put(method, new ArrayList<String>());
                requests.get(method).add(requestHash);
                requestsCount++;
            }
        }
    }

    public void removeRequest(String requestHash) {
        synchronized (this) {
            // Checking first makes removing an unknown hash a no-op that leaves the count
            // unchanged.
            if (hasRequest(requestHash)) {
                for (String method : requests.keySet()) {
                    List<String> hashes = requests.get(method);
                    for (int i = 0; i < hashes.size(); i++) {
                        if (hashes.get(i).equals(requestHash)) {
                            hashes.remove(i);
                            requestsCount--;
                            if (hashes.size() <= 0) {
                                // Returning straight after removing the key matters: continuing
                                // the keySet loop after a structural change to the HashMap would
                                // throw ConcurrentModificationException.
                                requests.remove(method);
                                return;
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    public int getRequestsCount() {
        synchronized (this) {
            return requestsCount;
        }
    }

    public int getRequestsCount(String method) {
        synchronized (this) {
            // A method with no entries has no key at all, which gives 0 here.
            return requests.get(method) == null ? 0 : requests.get(method).size();
        }
    }
}
