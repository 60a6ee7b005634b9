/*
 * Edits the free-text notes of one ModuleStatus record in a lined text field, and writes them back
 * and saves them each time the fragment pauses. setNote must be called before the view is created,
 * because onCreateView reads note.notes straight away. The header is padded for a translucent
 * status bar and coloured from AppConfig, and the share button hands off to NotesShareListener.
 */
package au.com.welvavan.evie.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.LinedEditText;
import au.com.welvavan.evie.Models.layout.ModuleStatus;
import au.gov.qld.qfes.cgesdeploy.R;

public class NotesFragment extends Fragment
{
    /**
     * Held by reference, so the edits written in onPause change the caller's object too.
     */
    private ModuleStatus note;
    LinedEditText notesEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.notes_main, null, false);

        notesEdit = (LinedEditText)rootView.findViewById(R.id.notes_edittext);
        notesEdit.setText(this.note.notes);


        ImageView shareButton = (ImageView)rootView.findViewById(R.id.notes_share);
        shareButton.setOnClickListener(new NotesShareListener(this));

        View backgroundView = rootView.findViewById(R.id.notes_details);
        if(DeviceUtils.hasTranslucentStatusBar()){
            int padding = DeviceUtils.dpToPx(8, getActivity());
            // Pushes the header below a translucent status bar, with 8dp of padding above and
            // below.
            backgroundView.setPadding(0, padding + DeviceUtils.getStatusBarHeight(getActivity()), 0, padding);
        }

        backgroundView.setBackgroundColor(AppConfig.getInstance(getActivity()).getColor(8));

        TextView headingText = (TextView)rootView.findViewById(R.id.notes_heading);
        headingText.setTextColor(AppConfig.getInstance(getActivity()).getColor(9));


        return rootView;
    }

    public NotesFragment()
    {

    }

    public void setNote(ModuleStatus note)
    {
        this.note = note;
    }

    @Override
    public void onPause()
    {
        try{
            // The text is copied into the record before save, so the saved record includes the
            // latest edits.
            this.note.notes = notesEdit.getText().toString();
            this.note.save(getActivity());
        }
        catch(Exception e){}
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
