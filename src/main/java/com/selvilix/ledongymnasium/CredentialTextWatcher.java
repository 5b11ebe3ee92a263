/*
 * Clears LoginActivity.useSavedPassword once the watched text no longer equals credentials[1].
 * Nothing here sets the flag back, so it stays false even if the text is changed back to match.
 * LoginCallback reads the flag to choose between the saved and the newly hashed password when it
 * remembers credentials.
 */
package com.selvilix.ledongymnasium;

import android.text.Editable;
import android.text.TextWatcher;

class CredentialTextWatcher implements TextWatcher {

    final LoginActivity activity;

    private final String[] credentials;


    CredentialTextWatcher(LoginActivity activity, String[] data) {
        this.activity = activity;
        credentials = data;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (!editable.toString().equals(credentials[1])) {
            activity.useSavedPassword = false;
        }
    }
}
