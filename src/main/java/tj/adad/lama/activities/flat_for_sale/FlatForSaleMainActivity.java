/*
 * Main menu for flat listings: it routes button clicks to placing or searching flats for sale or
 * for rent, and its options menu offers logout and the user's own advertisements. Sign-in state
 * comes from LoginActivity.isSigned, where an id of -1 counts as not signed in. The two placing
 * actions also require a non-null name. Whenever sign-in is missing, createSignInDialog offers to
 * open LoginActivity instead of the protected screen.
 */
package tj.adad.lama.activities.flat_for_sale;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import tj.adad.lama.R;
import tj.adad.lama.activities.flat_for_rent.FlatForRentAdvertisementActivity;
import tj.adad.lama.activities.flat_for_rent.SearchFlatForRentActivity;
import tj.adad.lama.activities.lama.LoginActivity;
import tj.adad.lama.activities.lama.MyPlacedAdvertisementActivity;
import tj.adad.lama.async_tasks.download.entity.LoginEntity;
import tj.adad.lama.utils.LamaDialog;

public class FlatForSaleMainActivity extends AppCompatActivity implements View.OnClickListener {
    private Button flatForSaleButton;
    private Button searchFlatForSaleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flat_for_sale_main);

        // The buttons are only looked up here; clicks are handled in onClick, which switches on
        // the view id rather than on these fields.
        flatForSaleButton = (Button) findViewById(R.id.flatForSaleButton);
        searchFlatForSaleButton = (Button) findViewById(R.id.searchFlatForSaleButton);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_flat_for_sale_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // When nobody is signed in, the logout item acts as a sign-in prompt. Otherwise logout
        // only happens after the user confirms, and the cancel button just dismisses the dialog.
        if (id == R.id.action_logout) {
            if(LoginActivity.isSigned(this).getId() == -1) {
                createSignInDialog();
            } else {
                LamaDialog.createDialog(this, getResources().getString(R.string.logout_message), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LoginActivity.logout(FlatForSaleMainActivity.this);
                    }
                }).setNegativeButton(R.string.cancel_dialog, null).create().show();
            }
        } else if(id == R.id.action_my_placed_advertisement) {
            // Opens the user's placed advertisements without checking sign-in here.
            startActivity(new Intent(this, MyPlacedAdvertisementActivity.class));
        }

        // Handled items still reach the superclass call instead of returning true directly.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.flatForSaleButton:

                // Placing a sale advertisement needs both a valid id and a name. For example, an
                // entity with id 5 but a null name still gets the sign-in dialog.
                LoginEntity loginEntity = LoginActivity.isSigned(this);
                if (loginEntity.getId() != -1 && loginEntity.getName() != null) {
                    Intent intent = new Intent(this, PlaceFlatAdvertisementActivity.class);
                    startActivity(intent);
                } else {
                    createSignInDialog();
                }

                break;
            case R.id.searchFlatForSaleButton:
                // Searching needs no sign-in.
                startActivity(new Intent(this, FlatForSaleSearchActivity.class));
                break;
            case R.id.flatForRentButton:

                // Applies the same sign-in rule as for sale advertisements, here guarding the rent
                // advertisement screen.
                LoginEntity login = LoginActivity.isSigned(this);
                if (login.getId() != -1 && login.getName() != null) {
                    Intent intent = new Intent(this, FlatForRentAdvertisementActivity.class);
                    startActivity(intent);
                } else {
                    createSignInDialog();
                }

                break;
            case R.id.searchFlatForRentButton:
                startActivity(new Intent(this, SearchFlatForRentActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Builds and shows a two-button dialog: the positive button starts LoginActivity, and the
     * negative one only closes the dialog.
     */
    public void createSignInDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(FlatForSaleMainActivity.this);
        builder.setMessage("Войдите в систему");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(FlatForSaleMainActivity.this, LoginActivity.class));
            }
        });
        builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
