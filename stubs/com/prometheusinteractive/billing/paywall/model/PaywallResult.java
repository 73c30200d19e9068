// Stand-in for the maker's paywall library model (not served, not rebuilt here): how a paywall ended, when it ended
// with something to apply. Parcelable, as it travels in the paywall's result intent.
package com.prometheusinteractive.billing.paywall.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public abstract class PaywallResult implements Parcelable {

    private PaywallResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The product was bought. */
    public static final class Purchased extends PaywallResult {
        private final String productId;

        public Purchased(String productId) {
            this.productId = productId;
        }

        public String getProductId() {
            return productId;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(productId);
        }

        public static final Creator<Purchased> CREATOR = new Creator<Purchased>() {
            @Override
            public Purchased createFromParcel(Parcel source) {
                return new Purchased(source.readString());
            }

            @Override
            public Purchased[] newArray(int size) {
                return new Purchased[size];
            }
        };
    }

    /** A rewarded ad earned a free period of the given length. */
    public static final class RewardedPeriodEarned extends PaywallResult {
        private final long periodMillis;

        public RewardedPeriodEarned(long periodMillis) {
            this.periodMillis = periodMillis;
        }

        public long getPeriodMillis() {
            return periodMillis;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeLong(periodMillis);
        }

        public static final Creator<RewardedPeriodEarned> CREATOR = new Creator<RewardedPeriodEarned>() {
            @Override
            public RewardedPeriodEarned createFromParcel(Parcel source) {
                return new RewardedPeriodEarned(source.readLong());
            }

            @Override
            public RewardedPeriodEarned[] newArray(int size) {
                return new RewardedPeriodEarned[size];
            }
        };
    }
}
