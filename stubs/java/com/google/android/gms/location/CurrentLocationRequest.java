// Stand-in for Google Play services' CurrentLocationRequest (the fused location provider cannot run here).
package com.google.android.gms.location;

/**
 * Unlike the real class, this stub has no getters, so its age and priority are never read.
 */
public final class CurrentLocationRequest {
    private final long maxUpdateAgeMillis;
    private final int priority;

    private CurrentLocationRequest(long maxUpdateAgeMillis, int priority) {
        this.maxUpdateAgeMillis = maxUpdateAgeMillis;
        this.priority = priority;
    }

    public static final class Builder {
        private long maxUpdateAgeMillis = 60000L;
        private int priority = 102;

        public Builder setMaxUpdateAgeMillis(long maxUpdateAgeMillis) {
            this.maxUpdateAgeMillis = maxUpdateAgeMillis;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public CurrentLocationRequest build() {
            return new CurrentLocationRequest(maxUpdateAgeMillis, priority);
        }
    }
}
