/*
 * Dialog whose click handler builds a JSON body and sends it through the shared
 * RequestQueueManager queue. The reply is routed to onAddResponse or onAddError, and both of them
 * cast requireActivity() to AC_MAIN to show results. Any earlier request tagged ADD_STUDENT is
 * cancelled before the new one is queued, so repeated taps leave one live request.
 */
package fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norrovik.almaali.R;
import com.norrovik.school.ACTIVITIES.AC_MAIN;

import helpers.RequestQueueManager;

import org.json.JSONObject;

/**
 * Links a student to the signed-in user by the student's number. On "OK" the server's student goes
 * to AC_MAIN.passDataToFragment; any other result shows the server's message. The host must be
 * AC_MAIN.
 */
public class AddStudentFragment extends DialogFragment {
    /**
     * Assigned in onCreateView and read only by the click handler, which can run only after the
     * view exists.
     */
    private EditText stuIdInput;

    public static AddStudentFragment newInstance() {
        return new AddStudentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_add_student, container, false);
        stuIdInput = view.findViewById(R.id.ET_STU_ID);
        view.findViewById(R.id.BTN_ADD).setOnClickListener(this::onAddClick);
        return view;
    }

    private void onAddClick(View v) {
        String stuId = stuIdInput.getText().toString();
        // Empty input marks the field with an error and sends nothing.
        if (TextUtils.isEmpty(stuId)) {
            stuIdInput.setError("يجب إدخال رقم الطالب");
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("na", "API_KEY_PLACEHOLDER");
            body.put("app_version", 9);
            // When no user id is saved, the fallback "-1" is sent unchanged.
            body.put("user_id", PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("REF_USER_ID", "-1"));
            body.put("stu_id", stuId);
            Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST,
                    getString(R.string.website_base) + "stm/stu_add.php", body, this::onAddResponse, this::onAddError);
            // The first attempt allows 10 s. Volley grows the timeout by timeout × multiplier, so
            // the single retry allows 10 000 + 10 000 × 1 = 20 000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
            request.setTag("ADD_STUDENT");
            // Without caching, every tap reaches the server.
            request.setShouldCache(false);
            // Cancelling first means that after a double tap only the later request can deliver.
            // Volley calls no listener for a cancelled request.
            RequestQueueManager.getInstance(requireContext()).cancelAll("ADD_STUDENT");
            RequestQueueManager.getInstance(requireContext()).addToRequestQueue(request);
        } catch (Exception ignored) {
        }
    }

    private void onAddResponse(JSONObject response) {
        AC_MAIN host = (AC_MAIN) requireActivity();
        try {
            // A reply that lacks result, data or message throws JSONException and reaches the
            // catch, which shows the generic message.
            if (response.getString("result").equals("OK")) {
                host.passDataToFragment(response.getJSONObject("data"));
                // The dialog is dismissed only on success, so after an error message the user can
                // correct the number and tap again.
                dismiss();
            } else {
                host.showMessage(host, response.getString("message"));
            }
        } catch (Exception e) {
            host.showMessage(host, "معذرةً حدث خطأ الرجاء المحاولة مرة اخرى");
        }
    }

    /**
     * Every Volley failure, including timeouts and server error codes, shows the same fixed
     * no-connection text.
     */
    private void onAddError(VolleyError error) {
        AC_MAIN host = (AC_MAIN) requireActivity();
        host.showMessage(host, "جهازك غير متصل بشبكة الانترنت");
    }
}
