/*
 * Builds a GWT panel that starts, stops and resumes a server-side clone from a source registry and
 * repository to a target pair, filtered by a patient ID pattern, and reports its progress. Start
 * sends the five field values and the XUA flag through the clone RPC. When that succeeds, a 3 s
 * one-shot timer polls the done/total patient counts, updates the progress bar and then fetches
 * the error list. The timer reschedules itself until the counts match or IsRunning is cleared.
 * Stop and continue send bare RPCs and share the IsRunning flag with the poll loop, which is how
 * each button decides whether it may act.
 */
package com.lanbelor.xds.gwt.service.client.clone;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.gwtext.client.widgets.ProgressBar;
import com.lanbelor.xds.gwt.service.client.clone.rpc.XDSCloneRPC;
import com.lanbelor.xds.gwt.service.client.log.MyLogger;

public class XDSClone extends Composite {

  private AbsolutePanel absolutePanel;

  private TextBox sPatternTextBox; 
  private TextBox sRegistryUrlTextBox;
  private TextBox sRepositoryUrlTextBox;
  private TextBox tRepositoryUrlTextBox;
  private TextBox tRegistryUrlTextBox;

  private ProgressBar pbar1;

  /**
   * Set when startClone succeeds and read by _updatePB for the seconds-per-patient figure;
   * continue leaves it unchanged, so after a pause the average also counts the paused time.
   */
  private long CopyStartTime = 0;

  private TextArea textArea;

  /**
   * Guards the buttons: start and continue are ignored while it is true, stop is ignored while it
   * is false. Cleared by stop, by a failed start or continue, or when the done count reaches the total.
   */
  private boolean IsRunning = false;//if the copy is up running

  private CheckBox xuaCheckBox;




  public XDSClone() 
  {
    absolutePanel = new AbsolutePanel();
    initWidget(absolutePanel);
    absolutePanel.setSize("100%", "100%");


    Grid grid_1 = new Grid();
    absolutePanel.add(grid_1);
    grid_1.setSize("100%", "30%");
    // Four rows by five columns: column 0 holds source labels, column 1 source fields, columns 3
    // and 4 target labels and fields, and row 3 the three buttons.
    grid_1.resize(4, 5);

    Label sPatternLabel = new Label("Patient ID Pattern (SQL wildcards)");
    grid_1.setWidget(0, 0,sPatternLabel);
    sPatternLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);

    sPatternTextBox = new TextBox();
    sPatternTextBox.setReadOnly(false);
    grid_1.setWidget(0, 1, sPatternTextBox);
    sPatternTextBox.setWidth("250px");
    sPatternTextBox.setTextAlignment(TextBoxBase.ALIGN_LEFT);
    sPatternTextBox.setText("") ;

    Label sRegistryUrlLabel = new Label("Source Registry URL");
    grid_1.setWidget(1, 0, sRegistryUrlLabel);
    sRegistryUrlLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);

    sRegistryUrlTextBox = new TextBox();
    grid_1.setWidget(1, 1, sRegistryUrlTextBox);
    sRegistryUrlTextBox.setWidth("250px");
    sRegistryUrlTextBox.setTextAlignment(TextBoxBase.ALIGN_LEFT);
    sRegistryUrlTextBox.setText("");
    sRegistryUrlTextBox.setText("http://localhost:8081/XDS3/registry");// example

    Label sRepositoryUrlLabel = new Label("Source Repository URL");
    grid_1.setWidget(2, 0, sRepositoryUrlLabel);
    sRepositoryUrlLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);

    sRepositoryUrlTextBox = new TextBox();
    grid_1.setWidget(2, 1, sRepositoryUrlTextBox);
    sRepositoryUrlTextBox.setWidth("250px");
    sRepositoryUrlTextBox.setTextAlignment(TextBoxBase.ALIGN_LEFT);
    sRepositoryUrlTextBox.setText("http://localhost:8081/XDS3/repository");//example


    Label tRepositoryUrlLabel = new Label("Target Repository URL");
    grid_1.setWidget(0, 3, tRepositoryUrlLabel);
    tRepositoryUrlLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);

    tRepositoryUrlTextBox = new TextBox();
    grid_1.setWidget(0, 4, tRepositoryUrlTextBox);
    tRepositoryUrlTextBox.setWidth("250px");
    tRepositoryUrlTextBox.setTextAlignment(TextBoxBase.ALIGN_LEFT);
    tRepositoryUrlTextBox.setText("http://target:8081/XDS3/repository");//example

    Label tRegistryUrlLabel = new Label("Target Registry URL");
    grid_1.setWidget(1, 3, tRegistryUrlLabel);
    tRegistryUrlLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);

    tRegistryUrlTextBox = new TextBox();
    grid_1.setWidget(1, 4, tRegistryUrlTextBox);
    tRegistryUrlTextBox.setWidth("250px");
    tRegistryUrlTextBox.setTextAlignment(TextBoxBase.ALIGN_LEFT);
    tRegistryUrlTextBox.setText("http://target:8081/XDS3/registry");//example


    xuaCheckBox = new CheckBox();
    grid_1.setWidget(2, 4, xuaCheckBox);
    xuaCheckBox.setText("XUA");
    xuaCheckBox.setValue(false);


    PushButton startButton = new PushButton(new Image("img/icons/clone30.jpg"));
    grid_1.setWidget(3, 1, startButton);
    startButton.setTitle("Start Clone");
    startButton.setWidth("30px");
    grid_1.getCellFormatter().setHorizontalAlignment(3, 1, HasHorizontalAlignment.ALIGN_RIGHT);

    startButton.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {//auf Start-Button

        // Ignored while a run is active; the error area is emptied here, and later polls replace
        // its text as a whole.
        if(XDSClone.this.IsRunning) return;
        XDSClone.this.pbar1.setText("starting ...");
        XDSClone.this.pbar1.syncSize();
        XDSClone.this.textArea.setText("");
        XDSClone.this._doStart();
      }
    });


    PushButton stopButton = new PushButton(new Image("img/icons/cloneStop30.jpg"));
    grid_1.setWidget(3, 2, stopButton);
    stopButton.setTitle("Stop Clone");
    stopButton.setWidth("30px");
    grid_1.getCellFormatter().setHorizontalAlignment(3, 2, HasHorizontalAlignment.ALIGN_CENTER);

    stopButton.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {

        if(!XDSClone.this.IsRunning) return;
        // Cleared before the RPC is sent, so a poll already scheduled still fires once, but
        // _startTimer will not reschedule after it; a failed stop only logs and the flag stays
        // cleared.
        XDSClone.this.IsRunning = false;
        XDSCloneRPC.Util.getInstance().stopClone( new AsyncCallback(){
          public void onFailure(Throwable caught) {
            MyLogger.logError(caught.getMessage());

          }
          public void onSuccess(Object result) {
          }
        } );		  
      }
    });


    PushButton componentButton = new PushButton(new Image("img/icons/clone30.jpg"));
    grid_1.setWidget(3, 3, componentButton);
    componentButton.setTitle("Continue Clone");
    componentButton.setWidth("30px");
    grid_1.getCellFormatter().setHorizontalAlignment(3, 3, HasHorizontalAlignment.ALIGN_LEFT);
    componentButton.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {
        if(XDSClone.this.IsRunning) return;
        // Set before the RPC so repeated clicks are ignored while it is pending; a failure clears
        // it again, and success resumes polling without resetting CopyStartTime.
        XDSClone.this.IsRunning = true; 
        XDSCloneRPC.Util.getInstance().continueClone( new AsyncCallback(){
          public void onFailure(Throwable caught) {
            MyLogger.logError(caught.getMessage());
            XDSClone.this.IsRunning = false;
          }
          public void onSuccess(Object result) {
            XDSClone.this._startTimer();
          }
        } );		  
      }
    });


    pbar1 = new ProgressBar();
    absolutePanel.add(pbar1);
    pbar1.setWidth("100%");
    pbar1.setText("Ready");


    // Read-only; _checkErrors overwrites it with the server's error list on each poll.
    textArea = new TextArea();
    absolutePanel.add(textArea);
    textArea.setReadOnly(true);
    textArea.setSize("100%", "62%");

  }

  /**
   * One-shot timer. Each poll result reschedules it from _updatePB, and a failed poll from its
   * callback, so polls stay 3 s apart and
   * never overlap.
   */
  private void _startTimer() 
  {
    // Checked only when scheduling: a timer already scheduled fires regardless of later changes to
    // IsRunning.
    if(!IsRunning) return;
    //extend the Timer-Class
    Timer timer = new Timer() {
      public void run() {
        XDSClone.this._checkPatientCnt();//call the outer Method
      }
    };
    timer.schedule(3000);
  }

  private void _checkErrors() 
  {
    XDSCloneRPC.Util.getInstance().getErrors( new AsyncCallback(){
      public void onFailure(Throwable caught) {
        MyLogger.logError(caught.getMessage());
      }

      public void onSuccess(Object result) {

        // A null error list leaves the previous text in place.
        if(result==null) return;

        String[] err = (String[]) result;

        String mess = "";
        // Each error is followed by a newline and a dashed separator line; an empty array clears
        // the area.
        for(int i=0;i<err.length;i++) {

          mess = mess.concat(err[i] + "\n-------------------------------------------\n");
        }

        XDSClone.this.textArea.setText(mess);
      }
    } );	

  }

  private void _checkPatientCnt() 
  {
    XDSCloneRPC.Util.getInstance().getNumOfPatients( new AsyncCallback(){
      public void onFailure(Throwable caught) {
        MyLogger.logError(caught.getMessage());
        // Reschedules after a failed count request so one error does not end polling; it still
        // stops once IsRunning is false.
        XDSClone.this._startTimer();
      }

      public void onSuccess(Object result) {
        // The result is cast as int[] holding {done, total}.
        XDSClone.this._updatePB((int[]) result);//call Methode outside from Class
      }
    } );
  }

  private void _updatePB(int[] cnt) 
  {		

    long stoptime = System.currentTimeMillis();
    double t = 0;
    // Avoids dividing by zero before any patient is done. Example: cnt = {5, 20} with 10000 ms
    // since start gives t = 10.0 / 5 = 2.0 sec/Pat.
    if (cnt[0] > 0) {
      t = (stoptime - CopyStartTime) / 1000.0 / cnt[0];
    }
    String txt = "Patient " + cnt[0] + " of " + cnt[1] + " used " + t + " sec/Pat"; 
    pbar1.setText(txt);
    // Same example gives 5 / 20 = 0.25; the float cast keeps integer division from truncating it
    // to 0. With done and total both 0 the value is NaN and the run counts as finished below.
    float pbf = (float) cnt[0] / cnt[1];
    pbar1.setValue(pbf);
    
    
    // Polling continues only while done differs from total; equality ends the run and clears
    // IsRunning.
    if (cnt[0] != cnt[1]) {
      _startTimer(); //fuer Aktualisierung des ProgressBars
    } else {
      pbar1.setText("***** Finished ***** " + txt);
      IsRunning = false; //Copy is finished.
    }

    // Errors are fetched on every poll, including the final one, so the last list stays visible
    // after finishing.
    this._checkErrors();

  }

  private void _doStart() 
  { 
    // Only the repository URLs are compared, ignoring case; on a match the method logs and returns
    // without setting IsRunning.
    if(tRepositoryUrlTextBox.getText().equalsIgnoreCase(sRepositoryUrlTextBox.getText())) {
      MyLogger.logError("Source must be different to Target");
      return;
    }

    // Set before the call so further start clicks are ignored while the request is pending; a
    // failure clears it.
    IsRunning = true;
    XDSCloneRPC.Util.getInstance().startClone( 
        sPatternTextBox.getText(), 
        sRegistryUrlTextBox.getText(), 
        sRepositoryUrlTextBox.getText(), 
        tRepositoryUrlTextBox.getText(), 
        tRegistryUrlTextBox.getText(),
        xuaCheckBox.getValue(),
        new AsyncCallback(){
          public void onFailure(Throwable caught) {
            MyLogger.logError(caught.getMessage());
            XDSClone.this.IsRunning = false;
          }

          public void onSuccess(Object result) {

            // Timing starts when the server accepts the start, not at the click; the bar is reset
            // and the first poll follows 3 s later.
            XDSClone.this.CopyStartTime = System.currentTimeMillis();//losgehn

            XDSClone.this.IsRunning = true;
            XDSClone.this.pbar1.reset();
            XDSClone.this._startTimer();
          }
        } );


  }

}
