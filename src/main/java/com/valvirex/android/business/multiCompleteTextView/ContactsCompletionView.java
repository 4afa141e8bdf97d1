/*
 * Token input field whose tokens are Contact objects. Typed text becomes a Contact through
 * defaultObject, each token is drawn as a TokenTextView inflated from one of three layouts, and
 * header tokens cannot be removed.
 */
package com.valvirex.android.business.multiCompleteTextView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvirex.android.R;
import com.tokenautocomplete.TokenCompleteTextView;
import com.jalrovik.util.validator.ServerAddressValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsCompletionView extends TokenCompleteTextView<Contact> {
	
	public ContactsCompletionView(Context context) {
		super(context);
	}

	public ContactsCompletionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContactsCompletionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected View getViewForObject(Contact contact) {

		// Inflated with the parent for layout parameters but not attached to it; the token library
		// places the returned view itself.
		LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TokenTextView view;
        if(contact.isHeader()){
            view = (TokenTextView)l.inflate(R.layout.contact_token_header, (ViewGroup)getParent(), false);
            // Marking the view as a header stops TokenTextView from recoloring it on selection.
            view.setHeader(true);
        }else{
            // Validity only picks the layout; the text is the display name when set, otherwise the
            // number.
            view = (TokenTextView)l.inflate(contact.isValid()? R.layout.contact_token : R.layout.contact_token_invalid, (ViewGroup)getParent(), false);
            if(contact.getName() != null){
                view.setText(contact.getName());
            }else{
                view.setText(contact.getNumber());
            }

        }

		return view;
	}

	@Override
	public boolean isTokenRemovable(Contact token) {
		return !token.isHeader();
	}
	
    /**
     * Typed text becomes a token that is valid when, after trimming, it is one or more digits or
     * passes the server address check.
     */
    @Override
    protected Contact defaultObject(String completionText) {
        // Example: " 12345 " is trimmed to "12345", which is all digits, so the token is valid;
        // "abc" is not digits and is valid only if the address check accepts it.
        return new Contact(completionText.trim(), (!completionText.trim().isEmpty() && isNumeric(completionText.trim())) || ServerAddressValidator.isValidEmail(completionText.trim()));
    }

    public boolean isNumeric(String str){
        // The pattern also matches an empty string, which is why defaultObject checks for
        // emptiness before calling this.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if( ! isNum.matches()){
            return false;
        }
        return true;
    }
}
