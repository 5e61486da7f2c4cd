package app.scan.result;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.barcode.ParsedBarcode;
import app.ui.BarcodeScanResultActivity;

/**
 * Detail view of a scan result in BarcodeScanResultActivity: the content of the latest scan
 * (ParsedBarcode.text, its values one per line), selectable so it can be copied. The activity
 * picks the subclass that matches the code's type; the title and buttons are the activity's.
 */
abstract class ResultTextFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(inflater.getContext());
        textView.setTextIsSelectable(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        FragmentActivity activity = getActivity();
        if (activity instanceof BarcodeScanResultActivity) {
            ParsedBarcode result = ((BarcodeScanResultActivity) activity).parsedResult;
            if (result != null) {
                textView.setText(result.text);
            }
        }
        return textView;
    }
}
