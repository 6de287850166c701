/*
 * Holds ad settings: an interstitial delay and a list of slots, each with an enabled flag and a
 * delay. With no setters or constructors, the fields keep their defaults of 0, false and null
 * unless filled from outside.
 */
package com.ixrevik.elf2yourself2018.model;

import java.util.List;

/**
 * The ads file: seconds between interstitials, and per slot whether it is enabled and its delay in
 * seconds.
 */
public class AdsConfig {
    private int interstitialDelay;
    private List<AdSlot> slots;

    public int getInterstitialDelay() {
        return interstitialDelay;
    }

    public List<AdSlot> getSlots() {
        return slots;
    }

    public static class AdSlot {
        private boolean enabled;
        private int delay;

        public boolean isEnabled() {
            return enabled;
        }

        public int getDelay() {
            return delay;
        }
    }
}
