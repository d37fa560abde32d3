/*
 * Holds typed references to the image view and three text views of the module_weather layout,
 * whose root is a LinearLayout. Either inflate overload builds the view tree and passes it to
 * bind, which looks up each child by id and throws if one is absent. bind can also be called
 * directly on a tree that was inflated elsewhere.
 */
package com.quaralia.workarea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaralia.workarea.R;

public final class ModuleWeatherBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgWeather;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvRate;

  @NonNull
  public final TextView tvWd;

  private ModuleWeatherBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgWeather,
      @NonNull TextView tvDate, @NonNull TextView tvRate, @NonNull TextView tvWd) {
    this.rootView = rootView;
    this.imgWeather = imgWeather;
    this.tvDate = tvDate;
    this.tvRate = tvRate;
    this.tvWd = tvWd;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModuleWeatherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModuleWeatherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so it can supply layout params for the root, but attaching is done
    // separately by addView, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.module_weather, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModuleWeatherBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the id before its lookup, so a break leaves id naming the first missing
    // view. For example, if img_weather and tv_date exist but tv_rate does not, id is R.id.tv_rate
    // and the message ends with a name like package:id/tv_rate.
    missingId: {
      id = R.id.img_weather;
      ImageView imgWeather = rootView.findViewById(id);
      if (imgWeather == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = rootView.findViewById(id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_rate;
      TextView tvRate = rootView.findViewById(id);
      if (tvRate == null) {
        break missingId;
      }

      id = R.id.tv_wd;
      TextView tvWd = rootView.findViewById(id);
      if (tvWd == null) {
        break missingId;
      }

      // All four lookups returned non-null views; the cast throws ClassCastException if the root
      // passed in is not a LinearLayout.
      return new ModuleWeatherBinding((LinearLayout) rootView, imgWeather, tvDate, tvRate, tvWd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
