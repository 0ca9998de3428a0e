/*
 * Stand-in for the AwesomeValidation library, which no registry here serves: a list of
 * (field, pattern, message) rules checked against the whole text of each field. Only the members
 * the app calls are here.
 */
package com.basgeekball.awesomevalidation;

import android.app.Activity;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AwesomeValidation {

    private static class Rule {
        final EditText field;
        final Pattern pattern;
        final String message;

        Rule(EditText field, Pattern pattern, String message) {
            this.field = field;
            this.pattern = pattern;
            this.message = message;
        }
    }

    private final List<Rule> rules = new ArrayList<>();

    public AwesomeValidation(ValidationStyle style) {
    }

    public void addValidation(Activity activity, int viewId, String regex, int errMsgId) {
        addValidation(activity, viewId, Pattern.compile(regex), errMsgId);
    }

    public void addValidation(Activity activity, int viewId, Pattern pattern, int errMsgId) {
        rules.add(new Rule((EditText) activity.findViewById(viewId), pattern, activity.getString(errMsgId)));
    }

    /**
     * Sets the rule's message as the error of each field whose text does not match, and tells
     * whether every field matched.
     */
    public boolean validate() {
        boolean valid = true;
        for (Rule rule : rules) {
            if (rule.pattern.matcher(rule.field.getText().toString()).matches()) {
                rule.field.setError(null);
            } else {
                rule.field.setError(rule.message);
                valid = false;
            }
        }
        return valid;
    }

    public void clear() {
        for (Rule rule : rules) {
            rule.field.setError(null);
        }
    }
}
