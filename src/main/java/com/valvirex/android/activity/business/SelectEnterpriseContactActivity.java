/*
 * Lets the user pick enterprise contacts and returns the picks as a list of AddMoreDataModel.
 * onCreate seeds the selection from the incoming intent and passes it, along with the FROM extra,
 * to an EnterpriseContactFragment. onServiceConnected then loads the full contact list from the
 * service into both the contacts field and the fragment. The fragment reports changes through
 * selectContact, unSelectContact and onResult; each of these updates selectedContact and then the
 * count label. The search box filters contacts locally and pushes ranked matches to the fragment.
 * Back returns RESULT_CANCELED, and complete returns the selection under SELECTED_CONTACT_RESULT.
 */
package com.valvirex.android.activity.business;

import android.app.Activity;
import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.activity.call.addmore.AddMoreCallbacks;
import com.valvirex.android.activity.call.addmore.EnterpriseContactFragment;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.db.po.EnterpriseContactType;
import com.valvirex.android.rest.model.AddMoreDataModel;

import api.service.IServiceAidl;

import java.util.ArrayList;
import java.util.List;

public class SelectEnterpriseContactActivity extends BaseActivity
		implements EnterpriseContactFragment.ActivityResultListener,
		EnterpriseContactFragment.ContactSelectionListener,AddMoreCallbacks.ContactSelectionListener {

	/**
	 * Extra key used for the incoming preselection and for the returned selection; onResult also
	 * reads the group picker's result under it.
	 */
	public static final String SELECTED_CONTACT_RESULT = "selected_contact_result";
	public static final String SELECT_MAIL_CONTACT = "select_mail_contact";
	public static final String FROM = "from";
	/**
	 * Request code that onResult checks; only a result with this code and RESULT_OK is merged into
	 * the selection.
	 */
	public static final int REQUEST_GROUP_CONTACT_CODE = 0x63;
	private static final String TAG = SelectEnterpriseContactActivity.class.getSimpleName();
	private EnterpriseContactFragment ecf;
	private View complete;
	private TextView selectedCount;
	private EditText keyWord;
	private TextView enterpriseName;
	/**
	 * Current selection in pick order; every method that changes it then rewrites the count label.
	 */
	private ArrayList<AddMoreDataModel> selectedContact = new ArrayList<>();
	private String getFrom;
	// 从服务取存的数据，没过滤的
	private ArrayList<EnterpriseContact> contacts;
	/**
	 * Service proxy, assigned only in onServiceConnected.
	 */
	private IServiceAidl mProxy;

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		} else {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.WHITE));
		}
		setContentView(R.layout.activity_select_enterprise_contact);
		complete = findViewById(R.id.complete);
		selectedCount = findViewById(R.id.selected_count);
		keyWord = findViewById(R.id.text_search_keyword);
		enterpriseName = findViewById(R.id.ent_name);
		getFrom = getIntent().getStringExtra(FROM);
		ecf = new EnterpriseContactFragment();
		keyWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the box shows the full unfiltered list again; contacts is still null
				// until onServiceConnected runs, and then null is what gets passed on.
				if (s.toString().equals("")) {
					ecf.onContactsUnselected(contacts);
				} else {
					searchContact(s.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		keyWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done shows the full list rather than the filtered one; returning true consumes
				// every editor action, not only done.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					L.i(TAG, "on edit end");
					ecf.onContactsUnselected(contacts);
				}
				return true;
			}
		});
		findViewById(R.id.back).setOnClickListener(v -> {
			setResult(RESULT_CANCELED);
			finish();
		});
		complete.setOnClickListener(v -> {
			// 拟定数据结构AddMoreDataModel
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra(SELECTED_CONTACT_RESULT, selectedContact);
			setResult(Activity.RESULT_OK, intent);
			finish();
		});

		// The preselection is copied only when the extra exists and is non-empty; otherwise the
		// count label keeps its layout value.
		if (getIntent().hasExtra(SELECTED_CONTACT_RESULT) &&
				getIntent().getParcelableArrayListExtra(
						SELECTED_CONTACT_RESULT) != null &&
				getIntent().getParcelableArrayListExtra(SELECTED_CONTACT_RESULT).size() > 0) {
			L.i(TAG, "selecton.size : " + getIntent().getParcelableArrayListExtra(
					SELECTED_CONTACT_RESULT).size());
			selectedContact.addAll(getIntent().getParcelableArrayListExtra(
					SELECTED_CONTACT_RESULT));
			selectedCount.setText(String.valueOf(selectedContact.size()));
		}
		// Arguments carry the selection under the key selectContact plus the caller's FROM value,
		// and are set before the fragment is added.
		Bundle args = new Bundle();
		args.putParcelableArrayList("selectContact", selectedContact);
		args.putString(FROM, getFrom);
		ecf.setArguments(args);
		ecf.setActivityResultListener(this);
		ecf.setContactSelectionListener(this);
		// commitAllowingStateLoss lets the add proceed even after state has been saved, at the
		// cost of that transaction not being part of saved state.
		getSupportFragmentManager().beginTransaction().add(R.id.frame_content, ecf).commitAllowingStateLoss();
	}

	/**
	 * Returns the live list itself, not a copy.
	 */
	public synchronized ArrayList<AddMoreDataModel> getSelectedContacts() {
		return selectedContact;
	}

	@Override
	protected void onServiceConnected(IServiceAidl service) {
		super.onServiceConnected(service);
		mProxy = service;
		try {
			// A failed remote call only logs and leaves the name label as it was.
			enterpriseName.setText("(" + mProxy.getEnterpriseName() + ")");
		} catch (RemoteException e) {
			e.printStackTrace();
			L.i(TAG, "get enterprise name failed");
		}

		// Starts as an empty list so that if the remote call throws, the fragment and search still
		// get a non-null list.
		ArrayList<EnterpriseContact> enterpriseContacts = new ArrayList<>();
		try {
			enterpriseContacts = (ArrayList<EnterpriseContact>) mProxy.getEnterpriseContacts();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		contacts = enterpriseContacts;
		ecf.setEnterpriseContacts(enterpriseContacts);
	}

	@Override
	public void selectContact(AddMoreDataModel select) {
		L.i(TAG, "select.getDeviceId : " + select.getDeviceId() + ", dialNum : " + select.getDialNumber());
		// Appended without checking for an existing entry with the same number or device id.
		selectedContact.add(select);
		selectedCount.setText(String.valueOf(selectedContact.size()));
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		L.i(TAG, "on select result");
		// For each returned contact, finds the first enterprise contact that is not a group and
		// not yet checked, whose nemo number (for nemo entries) or user phone equals the dial
		// number. That contact is marked checked and the returned one is kept. Example: if
		// returned numbers A and B match contacts where A is already checked, only B is added.
		// Unmatched or already-checked entries are dropped.
		if (requestCode == REQUEST_GROUP_CONTACT_CODE && resultCode == Activity.RESULT_OK) {
			// This local list shadows the contacts field, so the inner loop must name
			// this.contacts.
			ArrayList<AddMoreDataModel> contacts = data.getParcelableArrayListExtra(SELECTED_CONTACT_RESULT);
			ArrayList<AddMoreDataModel> addContact = new ArrayList<>();
			for (AddMoreDataModel contact : contacts) {
				for (EnterpriseContact contact1 : this.contacts) {
					if (!contact1.isEnterpriseContactGroup()) {
						String tempNumber =
								contact1.isEnterpriseContactNemo() ? contact1.getNemo().getNumber() : contact1.getUser()
										.getPhone();
						if (tempNumber.equals(contact.getDialNumber()) && !contact1.isChecked()) {
							addContact.add(contact);
							contact1.setChecked(true);
							break;
						}
					}
				}
			}
			L.i(TAG, "add group contact size: " + addContact.size());
			selectedContact.addAll(addContact);
			selectedCount.setText(String.valueOf(selectedContact.size()));
			// Redraws the fragment so the checkmarks set above become visible.
			ecf.refreshAdapter();
		}
	}

	@Override
	public void unSelectContact(AddMoreDataModel unselected) {
		L.i(TAG, "unSelect.getDeviceId : " + unselected.getDeviceId() + ", dialNum : " + unselected.getDialNumber());
		for (AddMoreDataModel select : selectedContact) {
			// Matches by dial number when the selected entry has one, otherwise by device id
			// compared as strings. Only the first match is removed, and the break stops iteration
			// right after the list changes.
			if (!TextUtils.isEmpty(select.getDialNumber()) ? select.getDialNumber().equals(unselected.getDialNumber())
					: String.valueOf(select.getDeviceId()).equals(String.valueOf(unselected.getDeviceId()))) {
				selectedContact.remove(select);
				break;
			}
		}
		selectedCount.setText(String.valueOf(selectedContact.size()));
	}

	/**
	 * Spaces are stripped from the key. An all-space key or an unloaded contact list returns early
	 * and leaves the shown list unchanged.
	 */
	private void searchContact(String key) {
		String s = key.replaceAll(" ", "");
		if (s.isEmpty() || contacts == null) {
			return;
		}

		ArrayList<EnterpriseContact> searchResult = new ArrayList<>();
		List<EnterpriseContact> nameEqualResult = new ArrayList<>();
		List<EnterpriseContact> nameCodeEqualResult = new ArrayList<>();
		List<EnterpriseContact> nameStartWithResult = new ArrayList<>();
		List<EnterpriseContact> nameCodeStartWithResult = new ArrayList<>();
		List<EnterpriseContact> firstLettersContainResult = new ArrayList<>();
		List<EnterpriseContact> nameContainResult = new ArrayList<>();
		List<EnterpriseContact> nameCodeContainResult = new ArrayList<>();
		List<EnterpriseContact> dialNumberContainResult = new ArrayList<>();
		List<EnterpriseContact> phoneContainResult = new ArrayList<>();

		// Each contact goes into only the first bucket whose test it passes, in this order: exact
		// name, exact name code ignoring case, name prefix, name code prefix, name substring, name
		// code substring, nemo number substring, user phone substring, first-letters substring.
		// For example, a contact whose name equals the key lands only in the exact-name bucket.
		for (EnterpriseContact contact : contacts) {
			if (contact.getWrappedName().equals(s))
				nameEqualResult.add(contact);
			else if (contact.getWrappedNameCode().toLowerCase().equals(s.toLowerCase()))
				nameCodeEqualResult.add(contact);
			else if (contact.getWrappedName().startsWith(s))
				nameStartWithResult.add(contact);
			else if (contact.getWrappedNameCode().toLowerCase().startsWith(s.toLowerCase()))
				nameCodeStartWithResult.add(contact);
			else if (contact.getWrappedName().contains(s))
				nameContainResult.add(contact);
			else if (contact.getWrappedNameCode().toLowerCase().contains(s.toLowerCase()))
				nameCodeContainResult.add(contact);
			else if (contact.isEnterpriseContactNemo() && contact.getNemo().getNumber().contains(s))
				dialNumberContainResult.add(contact);
			else if (contact.isEnterpriseContactUser() && contact.getUser().getPhone().contains(s))
				phoneContainResult.add(contact);
			else if (contact.getWrappedNameCodeFirstLetters().toLowerCase().contains(s.toLowerCase()))
				firstLettersContainResult.add(contact);
		}

		// Buckets are joined from strongest to weakest match, so the result is ranked; within a
		// bucket the order follows contacts.
		searchResult.addAll(nameEqualResult);
		searchResult.addAll(nameCodeEqualResult);
		searchResult.addAll(nameStartWithResult);
		searchResult.addAll(nameCodeStartWithResult);
		searchResult.addAll(nameContainResult);
		searchResult.addAll(nameCodeContainResult);
		searchResult.addAll(dialNumberContainResult);
		searchResult.addAll(phoneContainResult);
		searchResult.addAll(firstLettersContainResult);

		// Marks a result checked when any selected entry's dial number equals its user phone or
		// nemo number; this loop only sets checks and never clears them.
		for (EnterpriseContact contact : searchResult) {
			for (AddMoreDataModel select : selectedContact) {
				if (contact.getType() == EnterpriseContactType.CONTACT_USER && contact.getUser().getPhone().equals(
						select.getDialNumber())) {
					contact.setChecked(true);
				} else if (contact.getType() == EnterpriseContactType.CONTACT_NEMO && contact.getNemo().getNumber()
						.equals(select.getDialNumber())) {
					contact.setChecked(true);
				}
			}
		}
		// The filtered list replaces the displayed one through the same call that restores the
		// full list.
		ecf.onContactsUnselected(searchResult);
	}

}
