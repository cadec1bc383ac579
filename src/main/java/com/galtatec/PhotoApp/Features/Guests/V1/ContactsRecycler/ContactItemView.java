/*
 * Builds the row for one contact: the name, or Unknown when StringUtil.isGoodString rejects it,
 * above a column of up to nine email lines, each a box holding a check icon followed by the
 * address text. Tapping any of the three views of a line toggles that address: the box background
 * and icon visibility flip, the address is added to or removed from the shared ContactItem's
 * selectedAddress list, and ContactListener is told. Views find each other through fixed ids, so
 * the id layout set in the constructor and the offsets in the click handler must stay in step.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.ContactsRecycler;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Messaging.EmailContact;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;
import com.galtatec.PhotoApp.Common.Views.Icon;

public class ContactItemView extends LinearLayout {

    /**
     * Taken from item.contact and dereferenced in the constructor, so item must be a contact item,
     * not a header item.
     */
    private final EmailContact contact;
    private final ContactListener listener;
    /**
     * The same ContactItem instance the adapter holds, so selections made here persist when the
     * row is rebuilt on rebind.
     */
    private final ContactItem item;
    /**
     * Column holding one horizontal line per email address.
     */
    private LinearLayout llContent;

    public ContactItemView(final Context context, final PhotoDimensions dim, final ContactItem item, final ContactListener listener){
        super(context);
        super.setOrientation(LinearLayout.VERTICAL);
        LayoutParams llParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        llParams.leftMargin = dim.size(18f);
        llParams.bottomMargin = dim.size(4.7f);
        super.setLayoutParams(llParams);

            this.listener = listener;
            this.item = item;
            this.contact = item.contact;

            LayoutParams llParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            llParams1.bottomMargin = dim.size(2f);
            TextView nameText = new TextView(context);
            // Id 34 lets the click handler find the name view; it lies below the 220-based email
            // ids, so it cannot collide with them.
            nameText.setId(34);
            nameText.setLayoutParams(llParams1);
            nameText.setTypeface(Font.THIN.get(context));
            nameText.setTextColor(Color.WHITE);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim.size(18f));
            if (StringUtil.isGoodString(contact.name())){
                nameText.setText(contact.name());
            }
            else{
                nameText.setText("Unknown");
            }
            super.addView(nameText);

            LayoutParams llParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            llParams2.bottomMargin = dim.size(5f);
            llContent = new LinearLayout(context);
            llContent.setLayoutParams(llParams2);
            llContent.setGravity(Gravity.START);
            llContent.setOrientation(LinearLayout.VERTICAL);
            super.addView(llContent);

            // each email row takes three consecutive ids: check box, check icon, email text
            int id = 220;
            // Counts lines built; only the first nine addresses get one, so the ids used run from
            // 220 to 246 at most.
            int index = 0;
            for(String email : contact.emails()){
                if (index >= 9){
                    break;
                }
                else{
                    ++index;


                        LayoutParams llParams3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        llParams3.rightMargin = dim.size(2.5f);
                        LinearLayout llEmail = new LinearLayout(context);
                        llEmail.setLayoutParams(llParams3);
                        llEmail.setGravity(Gravity.CENTER_VERTICAL);
                        llEmail.setOrientation(LinearLayout.HORIZONTAL);
                        llContent.addView(llEmail);

                            // The initial state comes from the item's stored selection, so a row
                            // rebuilt after scrolling shows the boxes ticked earlier.
                            boolean selected = item.selectedAddress.contains(email);
                            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(dim.size(20f),dim.size(20f));
                            rlParams.rightMargin = dim.size(6f);
                            rlParams.bottomMargin = dim.size(6f);
                            RelativeLayout rlCheck = new RelativeLayout(context);
                            // Line n, counted from 0, gets box 220+3n, icon 221+3n and text
                            // 222+3n; e.g. the second address uses 223, 224 and 225.
                            rlCheck.setId(id++);
                            // All three views of a line share ITEM_CLICKED, which tells them apart
                            // by type and offsets the clicked id to reach the others.
                            rlCheck.setOnClickListener(ITEM_CLICKED);
                            // The background mirrors the selected flag, and the click handler
                            // swaps between the same two drawables.
                            rlCheck.setBackground(selected ? context.getResources().getDrawable(2130837646) : context.getResources().getDrawable(2130837645));
                            rlCheck.setLayoutParams(rlParams);
                            llEmail.addView(rlCheck);

                                RelativeLayout.LayoutParams rlParams1 = new RelativeLayout.LayoutParams(dim.size(15f),dim.size(15f));
                                rlParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                                Icon checked = new Icon(context, 2131165390, Color.parseColor("#FFB02779"));
                                checked.setId(id++);
                                checked.setLayoutParams(rlParams1);
                                // Icon visibility is the selection state the click handler reads
                                // back; INVISIBLE rather than GONE keeps its space inside the box.
                                checked.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
                                checked.setOnClickListener(ITEM_CLICKED);
                                rlCheck.addView(checked);

                            LayoutParams llParams4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            llParams4.leftMargin = dim.size(5f);
                            TextView emailText = new TextView(context);
                            emailText.setId(id++);
                            emailText.setGravity(Gravity.CENTER_VERTICAL);
                            emailText.setTypeface(Font.REGULAR.get(context));
                            emailText.setTextColor(Color.WHITE);
                            emailText.setPadding(0,dim.size(2f),0,dim.size(2f));
                            emailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim.size(14f));
                            emailText.setLayoutParams(llParams4);
                            emailText.setText(email);
                            emailText.setOnClickListener(ITEM_CLICKED);
                            emailText.forceLayout();
                            llEmail.addView(emailText);

                }
            }

    }

    /**
     * Each branch resolves the line's icon and email text from the clicked id, then toggles: a
     * visible icon means deselect, otherwise select. The address is read from the text view and
     * trimmed, and that same string is removed from or added to item.selectedAddress before the
     * listener is called with the contact's name.
     */
    private View.OnClickListener ITEM_CLICKED = new OnClickListener() {
        @Override
        public void onClick(final View v) {

            // Icon is tested before TextView, so an Icon that is also a TextView still takes its
            // own branch.
            if(v instanceof Icon){
                Log.d(".Photo.Debug.Contact","Instance of Icon");
                // The icon's id plus one is its text view; e.g. icon 224 finds text 225.
                TextView checkedEmail = (TextView) ContactItemView.this.findViewById(v.getId()+1);
                String emailToReturn = checkedEmail.getText().toString().trim();
                Icon checked = (Icon) ContactItemView.this.findViewById(v.getId());
                // The parent box is the RelativeLayout whose background shows the state.
                RelativeLayout rlParent = (RelativeLayout)checked.getParent();
                if (checked.getVisibility() == View.VISIBLE){
                    //deselect email
                    rlParent.setBackground(ContactItemView.this.getContext().getResources().getDrawable(2130837645));
                    checked.setVisibility(View.INVISIBLE);
                    checkedEmail.setTextColor(Color.WHITE);
                    // ArrayList.remove drops only the first matching string, so one entry leaves
                    // per deselect.
                    item.selectedAddress.remove(emailToReturn);
                    listener.onItemDeselected(contact.name(), emailToReturn);
                    TextView name = (TextView)findViewById(34);
                    name.setTextColor(Color.WHITE);
                }
                else{
                    // select email
                    rlParent.setBackground(ContactItemView.this.getContext().getResources().getDrawable(2130837646));
                    checked.setVisibility(View.VISIBLE);
                    checkedEmail.setTextColor(Color.WHITE);
                    // add does not check for duplicates; the visibility test above stops a second
                    // add while the icon stays visible.
                    item.selectedAddress.add(emailToReturn);
                    listener.onItemSelected(contact.name(),emailToReturn);
                    TextView name = (TextView)findViewById(34);
                    name.setTextColor(Color.WHITE);
                }
            }

            else if(v instanceof TextView){
                // A text view reaching this branch is an email text, since the name view has no
                // click listener; its icon sits at id minus one, e.g. text 225 and icon 224.
                TextView checkedEmail = (TextView) ContactItemView.this.findViewById(v.getId());
                String emailToReturn = checkedEmail.getText().toString().trim();
                Icon checked = (Icon) ContactItemView.this.findViewById(v.getId()-1);
                RelativeLayout rlParent = (RelativeLayout)checked.getParent();
                if (checked.getVisibility() == View.VISIBLE){
                    //deselect email
                    rlParent.setBackground(ContactItemView.this.getContext().getResources().getDrawable(2130837645));
                    checked.setVisibility(View.INVISIBLE);
                    checkedEmail.setTextColor(Color.WHITE);
                    item.selectedAddress.remove(emailToReturn);
                    listener.onItemDeselected(contact.name(),emailToReturn);
                    TextView name = (TextView)findViewById(34);
                    name.setTextColor(Color.WHITE);
                }
                else{
                    // select email
                    rlParent.setBackground(ContactItemView.this.getContext().getResources().getDrawable(2130837646));
                    checked.setVisibility(View.VISIBLE);
                    checkedEmail.setTextColor(Color.WHITE);
                    item.selectedAddress.add(emailToReturn);
                    listener.onItemSelected(contact.name(),emailToReturn);
                    TextView name = (TextView)findViewById(34);
                    name.setTextColor(Color.WHITE);
                }
            }

            else if (v instanceof RelativeLayout){
                Log.d(".Photo.Debug.Contact","Instance of Relative");
                // A box click reaches its icon at id plus one and its text at plus two; e.g. box
                // 223 gives icon 224 and text 225.
                TextView checkedEmail = (TextView) ContactItemView.this.findViewById(v.getId()+2);
                String emailToReturn = checkedEmail.getText().toString().trim();
                Icon checked = (Icon) ContactItemView.this.findViewById(v.getId()+1);
                // Reached through the icon, rlParent here is the clicked box itself.
                RelativeLayout rlParent = (RelativeLayout)checked.getParent();
                if (checked.getVisibility() == View.VISIBLE){
                    //deselect email
                    rlParent.setBackground(ContactItemView.this.getContext().getResources().getDrawable(2130837645));
                    checked.setVisibility(View.INVISIBLE);
                    checkedEmail.setTextColor(Color.WHITE);
                    item.selectedAddress.remove(emailToReturn);
                    listener.onItemDeselected(contact.name(),emailToReturn);
                    TextView name = (TextView)findViewById(34);
                    name.setTextColor(Color.WHITE);
                }
                else{
                    // select email
                    rlParent.setBackground(ContactItemView.this.getContext().getResources().getDrawable(2130837646));
                    checked.setVisibility(View.VISIBLE);
                    checkedEmail.setTextColor(Color.WHITE);
                    item.selectedAddress.add(emailToReturn);
                    listener.onItemSelected(contact.name(),emailToReturn);
                    TextView name = (TextView)findViewById(34);
                    name.setTextColor(Color.WHITE);
                }
            }
        }
    };

}
