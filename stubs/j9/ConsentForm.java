// Stand-in for the consent service's form (a service not rebuilt here): the texts of the consent question.
package j9;

public final class ConsentForm {

    private final String title;
    private final String message;

    public ConsentForm(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ConsentForm{" + title + "}";
    }
}
