// Stand-in for the consent service's result (a service not rebuilt here): whether the user has answered, and how.
package j9;

public final class ConsentResult {

    private final boolean answered;
    private final boolean granted;

    public ConsentResult(boolean answered, boolean granted) {
        this.answered = answered;
        this.granted = granted;
    }

    public boolean isAnswered() {
        return answered;
    }

    @Override
    public String toString() {
        return "ConsentResult{answered=" + answered + ", granted=" + granted + "}";
    }
}
