package com.fendalor;

/**
 * The enquiry screen, sending its message to feedback.php instead.
 */
public class Feedback extends Enquiry {

    @Override
    protected String page() {
        return "feedback.php";
    }
}
