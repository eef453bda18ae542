package app.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dratelio.android.R;

import java.util.Objects;

/**
 * A plain screen: a toolbar with the screen's title and an up arrow that closes it.
 */
public class ToolbarActivity extends AppCompatActivity {

  private final int titleRes;

  /**
   * Subclasses pass their title through super(...). The platform creates activities through a
   * no-argument constructor, so this class itself can't be launched.
   */
  public ToolbarActivity(int titleRes) {
    this.titleRes = titleRes;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_toolbar);
    setSupportActionBar(findViewById(R.id.toolbar));
    Objects.requireNonNull(getSupportActionBar()).setTitle(titleRes);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public boolean onSupportNavigateUp() {
    // Up closes this screen rather than starting a parent one.
    finish();
    return true;
  }
}
