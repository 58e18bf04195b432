/*
 * Lets a user browse and edit subwoofer records in an Access database through three linked combo
 * boxes and a column of numeric fields. Picking a brand reloads the series list, picking a series
 * reloads the model list, and both blank the spec fields; picking a model fills the fields from
 * its row. The New buttons insert a row built from typed text and then reload the matching list,
 * while Update writes the field values back to the selected model's row. The three ObservableLists
 * are the shared state: each load method clears its list and refills it, and the combo boxes show
 * them directly. The constructor does all setup and then blocks in showAndWait until the window
 * closes.
 */
package quatetec;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ToolBar;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import javax.swing.JOptionPane;

/**
 * Modal window for adding brands, series and models and for editing a model's specs in the
 * Data.accdb file. Every database action opens its own connection and closes it when done.
 */
public class SubwooferManagementController {
    /**
     * Root of the scene; the form grid goes in the center and the action toolbar along the bottom.
     */
    BorderPane borderPane = new BorderPane();
    /**
     * Items of brandComboBox, holding upper-cased Brand IDs; loadBrands clears and refills it in
     * place, so the combo follows without being rebound.
     */
    ObservableList<String> brand = FXCollections.observableArrayList();
    /**
     * Items of seriesComboBox, refilled by loadSeries for the chosen brand.
     */
    ObservableList<String> series = FXCollections.observableArrayList();
    /**
     * Items of modelComboBox, refilled by loadModels for the chosen series.
     */
    ObservableList<String> model = FXCollections.observableArrayList();
    Stage newStage = new Stage();
    /**
     * Resolved against the Quatetec class's package on the classpath; the toolbar and button ids
     * set below are selectors this sheet can style.
     */
    String styledToolBarCss = Quatetec.class.getResource("StyledToolBar.css").toExternalForm();
    /**
     * Raw ComboBox types, so selections are cast to String where read; every item put in is a
     * String from the load methods.
     */
    ComboBox brandComboBox = new ComboBox();
    ComboBox seriesComboBox = new ComboBox();
    ComboBox modelComboBox = new ComboBox();
    
    /**
     * One field per spec column; loadSpecs writes them and updateSubwoofer reads them back as
     * doubles, except fcTextField, which updateSubwoofer never reads.
     */
    NumericTextField sizeTextField = new NumericTextField();
    NumericTextField mountingDiameterTextField = new NumericTextField();
    NumericTextField mountingDepthTextField = new NumericTextField();
    NumericTextField displacementTextField = new NumericTextField();
    NumericTextField sealedVolumeTextField = new NumericTextField();
    NumericTextField fcTextField = new NumericTextField();
    NumericTextField portedVolumeTextField = new NumericTextField();
    NumericTextField portAreaTextField = new NumericTextField();
    NumericTextField tunningFrequencyTextField = new NumericTextField();
   
    public SubwooferManagementController(){
        sizeTextField.setPrefWidth(75);
        mountingDiameterTextField.setPrefWidth(75);
        mountingDepthTextField.setPrefWidth(75);
        displacementTextField.setPrefWidth(75);
        sealedVolumeTextField.setPrefWidth(75);
        fcTextField.setPrefWidth(75);
        portedVolumeTextField.setPrefWidth(75);
        portAreaTextField.setPrefWidth(75);
        tunningFrequencyTextField.setPrefWidth(75);
        
        // Scene of 400 by 550 pixels; it is handed to the stage only near the end of the
        // constructor, after all controls are in place.
        Scene newScene = new Scene(borderPane, 400, 550);
        newScene.getStylesheets().add(styledToolBarCss);
        
        loadBrands();
        
        // A new brand changes which series exist, so the series list is reloaded for it and the
        // spec fields are blanked; newValue is the upper-cased ID as listed.
        brandComboBox.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue observable, String oldValue, String newValue) {
                loadSeries(newValue);
                clearTextFields();
            }
        });
        
        // Same cascade one level down: a new series reloads the models and blanks the specs.
        seriesComboBox.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue observable, String oldValue, String newValue) {
                loadModels(newValue);
                clearTextFields();
            }
        });
        
        // Only fills the fields; if no row matches the ID, loadSpecs's loop never runs and the
        // fields keep their previous text.
        modelComboBox.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue observable, String oldValue, String newValue) {
                loadSpecs(newValue);
            }
        });
        
        brandComboBox.setPrefWidth(150);
        brandComboBox.setItems(brand);
        brandComboBox.setPromptText("Choose brand");
        // Not editable, so a value can only come from the loaded list, which keeps every selection
        // an ID that a load query returned.
        brandComboBox.setEditable(false);
        
        seriesComboBox.setPrefWidth(150);
        seriesComboBox.setItems(series);
        seriesComboBox.setPromptText("Choose series");
        seriesComboBox.setEditable(false);
        
        modelComboBox.setPrefWidth(150);
        modelComboBox.setItems(model);
        modelComboBox.setPromptText("Choose model");
        modelComboBox.setEditable(false);
        
        
        Button newBrandButton = new Button("New Brand");
        newBrandButton.setPrefWidth(150);
        newBrandButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // This local brand shadows the list field of the same name; it is the typed text,
                // and showInputDialog returns null when the dialog is cancelled.
                String brand = JOptionPane.showInputDialog("What is the name of the manufacturer?");
                
                // Cancel (null) closes quietly, an empty entry gets a message, and only non-empty
                // text reaches the database.
                if(brand != null) {
                    if(!brand.isEmpty()){
                        boolean added = addBrand(brand);
                        
                        if(added){
                            JOptionPane.showMessageDialog(null, brand + " has been saved to the databse.");
                            // Reloads from the database rather than adding the text locally, so
                            // the list shows the stored ID form: "Big Bass" is stored as "bigbass"
                            // and listed as "BIGBASS".
                            loadBrands();
                        }else{
                            JOptionPane.showMessageDialog(null, "There was an error saving " + brand + " to the database.");
                        }
                    }else{
                        JOptionPane.showMessageDialog(null, "The brand cannot be empty.");
                    }
                    
                }
            }
        });
        
        Button newSeriesButton = new Button("New Series");
        newSeriesButton.setPrefWidth(150);
        newSeriesButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // The selected item is the upper-cased brand ID; addSeries lowercases it, so
                // "BIGBASS" is written as BrandID "bigbass".
                String brand = (String) brandComboBox.getSelectionModel().getSelectedItem();
                
                // A series row needs a parent brand, so the input dialog is not shown until one is
                // chosen.
                if(brand == null){
                    JOptionPane.showMessageDialog(null, "Please select a brand first.");
                    return;
                }
                
                String series = JOptionPane.showInputDialog("What is the name of the series?");
                
                if(series != null) {
                    if(!series.isEmpty()){
                        boolean added = addSeries(series, brand);
                        
                        if(added){
                            JOptionPane.showMessageDialog(null, series + " has been saved to the databse.");
                            // Reloads only the chosen brand's series so the new entry appears in
                            // the list already open.
                            loadSeries(brand);
                        }else{
                            JOptionPane.showMessageDialog(null, "There was an error saving " + series + " to the database.");
                        }
                    }else{
                        JOptionPane.showMessageDialog(null, "The series cannot be empty.");
                    }
                    
                }
            }
        });
        
        Button newModelButton = new Button("New Model");
        newModelButton.setPrefWidth(150);
        newModelButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Mirrors New Series one level down: the selected series ID becomes the new
                // model's SerieID after lowercasing in addModel.
                String series = (String) seriesComboBox.getSelectionModel().getSelectedItem();
                
                if(series == null){
                    JOptionPane.showMessageDialog(null, "Please select a series first.");
                    return;
                }
                
                String model = JOptionPane.showInputDialog("What is the model of the subwoofer?");
                
                if(model != null) {
                    if(!model.isEmpty()){
                        boolean added = addModel(model, series);
                        
                        if(added){
                            JOptionPane.showMessageDialog(null, model + " has been saved to the databse.");
                            loadModels(series);
                        }else{
                            JOptionPane.showMessageDialog(null, "There was an error saving " + model + " to the database.");
                        }
                    }else{
                        JOptionPane.showMessageDialog(null, "The model cannot be empty.");
                    }
                    
                }
            }
        });
        
        Button updateButton = new Button("Update");
        updateButton.setPrefWidth(100);
        updateButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Update acts on whatever model is selected; the fields may have been edited by
                // hand after loadSpecs filled them.
                String model = (String) modelComboBox.getSelectionModel().getSelectedItem();
                
                if(model != null){
                    // true only means no SQLException was thrown, not that a row changed.
                    boolean updated = updateSubwoofer(model);
                    
                    if(updated){
                        JOptionPane.showMessageDialog(null, model + " has been updated to the new specifications.");  
                    }else{
                        JOptionPane.showMessageDialog(null, "There was an error updating subwoofer model: " 
                                + model + " in the database.");
                    }
                }else{
                    JOptionPane.showMessageDialog(null, "Please select a subwoofer model first.");
                }
            }
        });
        
        Button deleteButton = new Button("Delete");
        deleteButton.setPrefWidth(100); deleteButton.setDisable(true);
        deleteButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                //Not functioning yet  
            }
        });
        
        Button doneButton = new Button("Done");
        doneButton.setPrefWidth(100); 
        doneButton.setOnMouseClicked(new EventHandler<MouseEvent>(){
            @Override
            public void handle(MouseEvent event) {
                // Closing the stage ends showAndWait below, returning control to the code that
                // constructed this object.
                newStage.close();
            }
        });
        
        // The bottom toolbar; id "dark" is the selector the loaded stylesheet can target.
        ToolBar tb1 = new ToolBar(updateButton, deleteButton, doneButton);
        tb1.setId("dark");
        
        // Labels sit in column 0, inputs in column 1 and the New buttons in column 2, with one
        // spec per row from row 3 to 11.
        GridPane gridPane = new GridPane();
        gridPane.setPadding(new Insets(10, 10, 10, 10));
        gridPane.setHgap(10);
        gridPane.setVgap(10);
        gridPane.add(new Label("Brand:"), 0, 0);
        gridPane.add(brandComboBox, 1, 0);
        gridPane.add(newBrandButton, 2, 0);
        gridPane.add(new Label("Series:"), 0, 1);
        gridPane.add(seriesComboBox, 1, 1);
        gridPane.add(newSeriesButton, 2, 1);
        gridPane.add(new Label("Model:"), 0, 2);
        gridPane.add(modelComboBox, 1, 2);
        gridPane.add(newModelButton, 2, 2);
        gridPane.add(new Label("Size:"), 0, 3);
        gridPane.add(sizeTextField, 1, 3);
        gridPane.add(new Label("Mounting \u0398:"), 0, 4);
        gridPane.add(mountingDiameterTextField, 1, 4);
        gridPane.add(new Label("Mounting Depth:"), 0, 5);
        gridPane.add(mountingDepthTextField, 1, 5);
        gridPane.add(new Label("Displacement:"), 0, 6);
        gridPane.add(displacementTextField, 1, 6);
        gridPane.add(new Label("Sealed Volume:"), 0, 7);
        gridPane.add(sealedVolumeTextField, 1, 7);
        gridPane.add(new Label("FC:"), 0, 8);
        gridPane.add(fcTextField, 1, 8);
        gridPane.add(new Label("Ported Volume:"), 0, 9);
        gridPane.add(portedVolumeTextField, 1, 9);
        gridPane.add(new Label("Port Area:"), 0, 10);
        gridPane.add(portAreaTextField, 1, 10);
        gridPane.add(new Label("Tunning Frequency:"), 0, 11);
        gridPane.add(tunningFrequencyTextField, 1, 11);
        
        newBrandButton.setId("shiny-yellow-button");
        newSeriesButton.setId("shiny-yellow-button");
        newModelButton.setId("shiny-yellow-button");
        updateButton.setId("shiny-yellow-button");
        deleteButton.setId("shiny-yellow-button");
        doneButton.setId("shiny-yellow-button");
        
        brandComboBox.setStyle("-fx-base: grey");
        seriesComboBox.setStyle("-fx-base: grey");
        modelComboBox.setStyle("-fx-base: grey");
        
        borderPane.setCenter(gridPane);
        borderPane.setBottom(tb1);
        
        newStage.setScene(newScene);
        // APPLICATION_MODAL blocks input to the application's other windows while this one is
        // open; JavaFX requires initModality before the stage is first shown.
        newStage.initModality(Modality.APPLICATION_MODAL);
        newStage.setTitle("Subwoofer Management System");
        borderPane.setStyle("-fx-base: grey");
        
        // Blocks the constructor until the stage closes, so every handler above runs while the
        // caller is still inside the constructor call.
        newStage.showAndWait();
    }
    
    /**
     * Sets all nine spec fields, fcTextField included, to empty text so a previous model's values
     * never linger after the brand or series changes.
     */
    private void clearTextFields(){
        sizeTextField.setText("");
        mountingDiameterTextField.setText("");
        mountingDepthTextField.setText("");
        displacementTextField.setText("");
        sealedVolumeTextField.setText("");
        fcTextField.setText("");
        portedVolumeTextField.setText("");
        portAreaTextField.setText("");
        tunningFrequencyTextField.setText("");
    }
    
    /**
     * The list is cleared before the connection opens, so on failure it stays empty.
     */
    private boolean loadBrands(){
        brand.clear();
        // The file is looked up in the working directory and opened through the UCanAccess
        // JDBC driver.
        String dBPath = System.getProperty("user.dir") + "/Data.accdb";
        // The connection is closed by try-with-resources on both the success and the exception
        // path.
        try (Connection conn = DriverManager.getConnection("jdbc:ucanaccess://"+ dBPath)) {
            Statement s;
            s = conn.createStatement();
            String query = "SELECT ID FROM Brand";
            java.sql.ResultSet rs = s.executeQuery(query);
            while (rs.next()) {
                // Upper-cased for display; the combo value later passed to loadSeries is this
                // upper-cased form, while addBrand stores IDs in lower case.
                brand.add(rs.getString(1).toUpperCase());
            }
            return true;
        } catch (SQLException ex) {
            System.out.println(ex);
            // Failure is only printed to standard output; both callers ignore the boolean, so the
            // combo just shows an empty list.
            return false;
        }
    }
    
    private boolean loadSeries(String brand){
        series.clear();
        String dBPath = System.getProperty("user.dir") + "/Data.accdb";
        try (Connection conn = DriverManager.getConnection("jdbc:ucanaccess://"+ dBPath)) {
            // The brand is bound as a parameter rather than joined into the SQL text, and rows are
            // matched on their BrandID column.
            String query = "SELECT ID FROM Serie WHERE BrandID = ?";
            PreparedStatement s = conn.prepareStatement(query);
            s.setString(1, brand);
            java.sql.ResultSet rs = s.executeQuery();
            while (rs.next()) {
                series.add(rs.getString(1).toUpperCase());
            }
            return true;
        } catch (SQLException ex) {
            System.out.println(ex);
            return false;
        }
    }
    
    /**
     * Same pattern as loadSeries, over the Subwoofer table keyed by SerieID.
     */
    private boolean loadModels(String series){
        model.clear();
        String dBPath = System.getProperty("user.dir") + "/Data.accdb";
        try (Connection conn = DriverManager.getConnection("jdbc:ucanaccess://"+ dBPath)) {
            String query = "SELECT ID FROM Subwoofer WHERE SerieID = ?";
            PreparedStatement s = conn.prepareStatement(query);
            s.setString(1, series);
            java.sql.ResultSet rs = s.executeQuery();
            while (rs.next()) {
                model.add(rs.getString(1).toUpperCase());
            }
            
            return true;
        } catch (SQLException ex) {
            System.out.println(ex);
            return false;
        }
    }
    
    private boolean loadSpecs(String model){
        String dBPath = System.getProperty("user.dir") + "/Data.accdb";
        try (Connection conn = DriverManager.getConnection("jdbc:ucanaccess://"+ dBPath)) {
            // Columns are read by position, so the order in this SELECT must stay in step with the
            // getDouble indexes below: 2 to 8 and 10.
            String query = "SELECT Subwoofer.Model, Subwoofer.Size, Subwoofer.MountingDiameter, "
                    + "Subwoofer.MountingDepth, Subwoofer.Displacement, Subwoofer.SealedVolume, "
                    + "Subwoofer.PortedVolume, Subwoofer.FB, Subwoofer.ID, Subwoofer.PortArea FROM Subwoofer WHERE ID = ?";
            PreparedStatement s = conn.prepareStatement(query);
            s.setString(1, model);
            java.sql.ResultSet rs = s.executeQuery();
            // If several rows share the ID, each pass overwrites the fields and the last row's
            // values remain.
            while (rs.next()) {
                double size = rs.getDouble(2);
                double mountingDiameter = rs.getDouble(3);
                double mountingDepth = rs.getDouble(4);
                double displacement = rs.getDouble(5);
                double sealedVolume = rs.getDouble(6);
                double portedVolume = rs.getDouble(7);
                // FB is the database column; its value goes to the Tunning Frequency field, not
                // the FC field.
                double fb = rs.getDouble(8);
                double portedArea = rs.getDouble(10);
                
                sizeTextField.setText(String.valueOf(size));
                mountingDiameterTextField.setText(String.valueOf(mountingDiameter));
                mountingDepthTextField.setText(String.valueOf(mountingDepth));
                displacementTextField.setText(String.valueOf(displacement));
                sealedVolumeTextField.setText(String.valueOf(sealedVolume));
                // FC gets fixed text because the query selects no column for it.
                fcTextField.setText("no DB");
                portedVolumeTextField.setText(String.valueOf(portedVolume));
                portAreaTextField.setText(String.valueOf(portedArea));
                tunningFrequencyTextField.setText(String.valueOf(fb));
            }
            return true;
        } catch (SQLException ex) {
            System.out.println(ex);
            return false;
        }
    }
    
    public boolean updateSubwoofer(String model){
        // All eight values are read before the connection is opened; fcTextField is not among
        // them.
        double size = sizeTextField.getDouble();
        double mountingDiameter = mountingDiameterTextField.getDouble();
        double mountingDepth = mountingDepthTextField.getDouble();
        double displacement = displacementTextField.getDouble();
        double sealedVolume = sealedVolumeTextField.getDouble();
        double portedVolume = portedVolumeTextField.getDouble();
        double fb = tunningFrequencyTextField.getDouble();
        double portedArea = portAreaTextField.getDouble();
        
        String dBPath = System.getProperty("user.dir") + "/Data.accdb";
        try (Connection conn = DriverManager.getConnection("jdbc:ucanaccess://"+ dBPath)) {
            // The numbers are joined into the SQL text through Java's double-to-string conversion,
            // so a size of 12 becomes "Size = 12.0"; only the ID is a bound parameter.
            String query = "UPDATE Subwoofer SET Size = " + size + " , MountingDiameter = " + mountingDiameter + 
                    " , MountingDepth = " + mountingDepth + " , Displacement = " + displacement + " , SealedVolume = " 
                    + sealedVolume + " , PortedVolume = " + portedVolume + " , PortArea = " + portedArea + 
                    " , FB = " + fb + " WHERE ID = ?";
            PreparedStatement s = conn.prepareStatement(query);
            s.setString(1, model);
            
            // The affected-row count is ignored, so an ID matching no row still returns true.
            s.executeUpdate();
            return true;
        } catch (SQLException ex) {
            System.out.println(ex);
            return false;
        }
    }
    
    /**
     * The ID key is the name lower-cased with every space removed while Description keeps the text
     * as typed, so "Big Bass Pro" gives ID "bigbasspro". Any SQLException is printed and returns
     * false, which the button reports as a save error.
     */
    public boolean addBrand(String brand){
        String dBPath = System.getProperty("user.dir") + "/Data.accdb";
        try (Connection conn = DriverManager.getConnection("jdbc:ucanaccess://"+ dBPath)) {
            String query = "INSERT INTO Brand(ID, Description) VALUES(?, ?)";
            PreparedStatement s = conn.prepareStatement(query);
            s.setString(1, brand.replace(" ", "").toLowerCase());
            s.setString(2, brand);
            s.executeUpdate();
            return true;
        } catch (SQLException ex) {
            System.out.println(ex);
            return false;
        }
    }
    
    /**
     * Builds the series ID the same way as addBrand; the brand is only lower-cased, not stripped
     * of spaces, since a listed brand is already an ID from which addBrand removed them.
     */
    public boolean addSeries(String series, String brand){
        String dBPath = System.getProperty("user.dir") + "/Data.accdb";
        try (Connection conn = DriverManager.getConnection("jdbc:ucanaccess://"+ dBPath)) {
            String query = "INSERT INTO Serie(ID, Description, BrandID) VALUES(?, ?, ?)";
            PreparedStatement s = conn.prepareStatement(query);
            s.setString(1, series.replace(" ", "").toLowerCase());
            s.setString(2, series);
            s.setString(3, brand.toLowerCase());
            s.executeUpdate();
            return true;
        } catch (SQLException ex) {
            System.out.println(ex);
            return false;
        }
    }
    
    /**
     * Same scheme for a model: ID is the name lower-cased with spaces removed and Model keeps the
     * typed text. Only ID, Model and SerieID are written, so the spec columns hold whatever the
     * table gives a new row until Update sets them.
     */
    public boolean addModel(String model, String series){
        String dBPath = System.getProperty("user.dir") + "/Data.accdb";
        try (Connection conn = DriverManager.getConnection("jdbc:ucanaccess://"+ dBPath)) {
            String query = "INSERT INTO Subwoofer(ID, Model, SerieID) VALUES(?, ?, ?)";
            PreparedStatement s = conn.prepareStatement(query);
            s.setString(1, model.replace(" ", "").toLowerCase());
            s.setString(2, model);
            // The selected series comes upper-cased from the combo, so "BASSLINE" is stored as
            // SerieID "bassline".
            s.setString(3, series.toLowerCase());
            s.executeUpdate();
            return true;
        } catch (SQLException ex) {
            System.out.println(ex);
            return false;
        }
    }
}
