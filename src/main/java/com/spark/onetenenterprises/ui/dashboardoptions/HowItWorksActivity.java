/*
 * Shows the how_it_works.pdf asset in a PDFView inside the side-bar menu screen, with the toolbar
 * and header set up as on the other dashboard screens. The progress bar is hidden at once, as
 * nothing here shows it while the document loads.
 */
package com.spark.onetenenterprises.ui.dashboardoptions;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import app.menu.SideBarMenuActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.spark.onetenenterprises.R;
import com.spark.onetenenterprises.customviews.CustomHeaderView;

public class HowItWorksActivity extends SideBarMenuActivity {

    public Toolbar toolbar;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_how_it_works);

        toolbar = findViewById(R.id.toolbar);
        WebView webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progress);

        initViews();
        setupToolbar(toolbar);

        CustomHeaderView customHeaderView = findViewById(R.id.customHeaderView);
        customHeaderView.setActivity(this);

        progressBar.setVisibility(View.GONE);

        PDFView pdfView = findViewById(R.id.pdfv);
        // fromAsset reads from the app's assets, so this name must match the bundled file exactly.
        pdfView.fromAsset("how_it_works.pdf").load();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
