package app.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.ImagePreviewActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.IDCardSendAPI;
import com.rennetra.model.IdCardResponseModel;
import com.tarento.android.bean.ConnectionResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import listener.StringResultCallback;
import util.AnalyticsLogger;
import util.AppPreferences;
import util.LoadingDialog;

/**
 * Adds an ID card, or shows one from the list (arguments id_card_id, id_card_name,
 * id_card_front_url, id_card_back_url) and saves its changes: a name and a front and a back image,
 * each picked through the system picker; a tap on a shown image opens it full screen. Save uploads
 * the card through IDCardSendAPI (request 42) in the shape DashboardFragment sends, then shows the
 * saved message and the card list; a refused upload shows the server's message.
 */
@SuppressWarnings("deprecation")
public class IdCardAddFragment extends BaseFragment {

    private static final int PICK_FRONT = 101;
    private static final int PICK_BACK = 102;

    /** The picked front and back images, encoded, until they are saved. */
    static String lastImageResult;
    static String lastResult;

    /** The name as sent, for the added message. */
    String cardName;
    /** The upload last sent, for its error message. */
    IDCardSendAPI api;
    /** The picked front and back images. */
    Uri imageUri;
    Uri selectedUri;

    private String cardId;
    private String frontUrl;
    private String backUrl;
    private EditText nameField;
    private ImageView frontImage;
    private ImageView backImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            lastImageResult = null;
            lastResult = null;
        }
        Bundle args = getArguments();
        if (args != null) {
            cardId = args.getString("id_card_id");
            cardName = args.getString("id_card_name");
            frontUrl = args.getString("id_card_front_url");
            backUrl = args.getString("id_card_back_url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_id_card_add, container, false);
        nameField = view.findViewById(R.id.id_card_name_et);
        frontImage = view.findViewById(R.id.id_card_front_iv);
        backImage = view.findViewById(R.id.id_card_back_iv);
        nameField.setText(cardName);
        view.findViewById(R.id.id_card_front_btn).setOnClickListener(v -> pickImage(PICK_FRONT));
        view.findViewById(R.id.id_card_back_btn).setOnClickListener(v -> pickImage(PICK_BACK));
        frontImage.setOnClickListener(v -> preview(imageUri != null ? imageUri.toString() : frontUrl));
        backImage.setOnClickListener(v -> preview(selectedUri != null ? selectedUri.toString() : backUrl));
        view.findViewById(R.id.id_card_save_btn).setOnClickListener(v -> saveCard());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateImage(imageUri != null);
        updateView(selectedUri != null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screens that open this one show the loader first.
        LoadingDialog.dismiss(getActivity());
        applyToolbarWithTitle(getString(R.string.your_id_card), false, true, true, false, false,
                ContextCompat.getDrawable(requireActivity(), R.color.lighter_grey));
    }

    /** Shows the front: the picked image when picked is true, else the card's stored front. */
    void updateImage(boolean picked) {
        if (getView() != null) {
            Glide.with(this).load(picked ? (Object) imageUri : frontUrl).into(frontImage);
        }
    }

    /** Shows the back: the picked image when picked is true, else the card's stored back. */
    void updateView(boolean picked) {
        if (getView() != null) {
            Glide.with(this).load(picked ? (Object) selectedUri : backUrl).into(backImage);
        }
    }

    private void preview(String source) {
        if (TextUtils.isEmpty(source) || getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
        intent.putExtra("id_card_preview_uri", source);
        startActivity(intent);
    }

    private void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.id_card_choose_image)), requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String uri = data.getData().toString();
        if (requestCode == PICK_FRONT) {
            encodeImage(data.getData(), new ImageUriCallback(this, uri));
        } else if (requestCode == PICK_BACK) {
            encodeImage(data.getData(), new UriSelectCallback(this, uri));
        }
    }

    /** Reads the image off the main thread and hands its JPEG bytes, base64, to the callback. */
    private void encodeImage(final Uri uri, final StringResultCallback callback) {
        final Context context = requireContext().getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String encoded = null;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    encoded = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            final String result = encoded;
            main.post(() -> {
                if (result != null) {
                    callback.onResult(result);
                } else {
                    callback.onError();
                }
            });
        }).start();
    }

    private void saveCard() {
        cardName = nameField.getText().toString().trim();
        try {
            String id = cardId == null ? "" : cardId;
            JSONArray sides = new JSONArray();
            if (lastImageResult != null) {
                sides.put(side(id, lastImageResult, true));
            }
            if (lastResult != null) {
                sides.put(side(id, lastResult, false));
            }
            if (sides.length() == 0) {
                sides.put(side(id, null, true));
            }
            JSONObject body = new JSONObject().put("idCards", new JSONArray().put(sides));
            LoadingDialog.show(getActivity());
            api = new IDCardSendAPI(getActivity(), AppPreferences.getInstance().getString("authToken", ""), body);
            api.execute(42, this);
        } catch (Exception e) {
            AnalyticsLogger.logException(getActivity(), e);
        }
    }

    /** One side of the card; without data the side stays as the server has it. */
    private JSONObject side(String id, String data, boolean isFront) throws JSONException {
        JSONObject side = new JSONObject();
        side.put("id", id);
        side.put("name", cardName);
        if (data != null) {
            side.put("data", "data:image/jpeg;base64," + data);
        }
        side.put("isFront", isFront);
        side.put("planType", cardName);
        return side;
    }

    @Override
    public void onApiError(APIBaseClass apiClass, ConnectionResponse response) {
        super.onApiError(apiClass, response);
        LoadingDialog.dismiss(getActivity());
    }

    @Override
    public void onApiResponse(APIBaseClass apiClass, int requestCode) {
        LoadingDialog.dismiss(getActivity());
        if (requestCode != 42 || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        IdCardResponseModel response = ((IDCardSendAPI) apiClass).getResponse();
        if (response != null && response.getStatus_code() == 200) {
            getActivity().runOnUiThread(TextUtils.isEmpty(cardId) ? new CardAddedToast(this) : new CardSaveToastRunner(this));
            // The count the ID card route reads to open the list rather than the empty state.
            if (TextUtils.isEmpty(cardId)) {
                AppPreferences.getInstance().putInt("id_card_count", AppPreferences.getInstance().getInt("id_card_count", 0) + 1);
            }
            lastImageResult = null;
            lastResult = null;
            getParentFragmentManager().popBackStack();
            ((BaseActivity) getActivity()).loadFragment("your_id_card", "InScreenUIOptions", new IdCardListFragment("InScreenUIOptions"), false);
        } else {
            getActivity().runOnUiThread(new ErrorToastTask(this));
        }
    }
}
