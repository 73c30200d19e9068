// Stand-in for the consent service's ad part (a service not rebuilt here): what the ads would do with the consent.
package j9;

public final class ConsentAd {

    private final String purpose;

    public ConsentAd(String purpose) {
        this.purpose = purpose;
    }

    public String getPurpose() {
        return purpose;
    }

    @Override
    public String toString() {
        return "ConsentAd{" + purpose + "}";
    }
}
