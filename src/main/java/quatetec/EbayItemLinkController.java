/*
 * Shows a modal JavaFX window listing the rows of the Ported and Sealed tables in Data.accdb, read
 * through the UCanAccess JDBC driver, with their eBay item numbers. A double-click edits one
 * number through Record.setEbayitemNumber; the two toolbar buttons pick a CSV report and either
 * store numbers from SKUs or clear numbers of failed uploads. Each database step opens its own
 * connection, and each bulk pass ends with loadRecords rebuilding the shared data list the table
 * shows. The constructor builds the window and blocks in showAndWait until it closes.
 */
package quatetec;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.ToolBar;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.FileChooser;
import javafx.stage.Modality;

import javax.swing.JOptionPane;

public class EbayItemLinkController {
    TableView tableView = new TableView();
    BorderPane borderPane = new BorderPane();
    /**
     * The list the table displays; loadRecords clears and refills it, so the table follows without
     * being reset.
     */
    ObservableList<Record> data = FXCollections.observableArrayList();
    javafx.stage.Stage newStage = new javafx.stage.Stage();
    /**
     * StyledToolBar.css must sit beside the Quatetec class. getResource returns null otherwise and
     * construction fails.
     */
    String styledToolBarCss = Quatetec.class.getResource("StyledToolBar.css").toExternalForm();
    
    public EbayItemLinkController()
    {
        Scene newScene = new Scene(borderPane, 800, 600);
        newScene.getStylesheets().add(styledToolBarCss);
        tableView.setStyle("-fx-base: grey");
        newStage.setScene(newScene);
        // APPLICATION_MODAL blocks input to the application's other windows until this one closes.
        newStage.initModality(Modality.APPLICATION_MODAL);
        newStage.setTitle("eBay Item Link");
        
        TableColumn model = new TableColumn();
        model.setText("Subwoofer Model");
        model.setPrefWidth(200);
        // PropertyValueFactory("subwooferModel") finds Record.subwooferModelProperty() by name, so
        // each string here must match the prefix of a Record accessor; the other columns work the
        // same way.
        model.setCellValueFactory(new PropertyValueFactory("subwooferModel"));
        
        TableColumn stage = new TableColumn();
        stage.setText("Stage");
        stage.setPrefWidth(100);
        stage.setCellValueFactory(new PropertyValueFactory("stage"));
        
        TableColumn type = new TableColumn();
        type.setText("Type");
        type.setPrefWidth(100);
        type.setCellValueFactory(new PropertyValueFactory("type"));
       
        TableColumn format = new TableColumn();
        format.setText("Format");
        format.setPrefWidth(200);
        format.setCellValueFactory(new PropertyValueFactory("format"));
        
        TableColumn ebayItemNumer = new TableColumn();
        ebayItemNumer.setText("eBay Item Number");
        ebayItemNumer.setPrefWidth(200);
        ebayItemNumer.setCellValueFactory(new PropertyValueFactory("ebayItemNumber"));
        
        tableView.getColumns().addAll(model, stage, type, format, ebayItemNumer);
        
        tableView.setOnMousePressed(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                // Reacts only to a primary-button double-click with a row selected; the null check
                // covers a double-click on empty space below the rows.
                if (event.isPrimaryButtonDown() && event.getClickCount() == 2 && tableView.getSelectionModel().getSelectedItem() != null) {
                    Record record = (Record)tableView.getSelectionModel().getSelectedItem();
                    
                    // The current number is the dialog's default text, so pressing OK without
                    // editing reaches the unchanged branch below.
                    String input = JOptionPane.showInputDialog("What is the eBay Item Number for this product.",record.ebayItemNumber.getValue());
                    
                    // Dialog was cancelled
                    if (input == null)
                        return;
                    
                    // The comparison ignores case, so an entry that differs only in letter case
                    // counts as unchanged and is not saved.
                    if (!input.equalsIgnoreCase(record.ebayItemNumber.getValue())) {
                        // type holds "PORTED" or "SEALED" as set in loadRecords, and tableFor
                        // matches it case-insensitively to the table name.
                        boolean saved = record.setEbayitemNumber(record.type.getValue(), input);
                        if (saved)
                            JOptionPane.showMessageDialog(null, "eBay item number saved.");
                        else
                            JOptionPane.showMessageDialog(null, "There was an error saving the eBay item number into te database.");
                            
                    }
                    else 
                        JOptionPane.showMessageDialog(null, "New item number matches the data in the database. Nothing has been done.");

                    
                    
               }
            }
            
        });
        
        Button synchronizeReportButton = new Button("Synchronize /165 Report");
        synchronizeReportButton.setId("shiny-yellow-button");
        synchronizeReportButton.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent t) {
                synchrobizeEbayItemIDs();
            }
        });
        
        Button synchronizeUpdateResultButton = new Button("Synchronize Update Result");
        synchronizeUpdateResultButton.setId("shiny-yellow-button");
        synchronizeUpdateResultButton.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent t) {
                synchrobizeUpdateResult();
            }
        });
        
        // Fills data before setItems, so the table has rows when first shown.
        loadRecords();
        
        ToolBar toolBar1 = new ToolBar(synchronizeReportButton,synchronizeUpdateResultButton);
        toolBar1.setId("dark");
        
        tableView.setItems(data);
        borderPane.setCenter(tableView);
        borderPane.setBottom(toolBar1);
        // showAndWait returns only when the window is closed, so the constructor does not return
        // until then.
        newStage.showAndWait();
    }
    
    public void synchrobizeUpdateResult()
    {
        FileChooser fileChooser = new FileChooser();   
        fileChooser.setTitle("Select File Exchange Upload Report");
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("CSV files (*.csv)", "*.csv");
        fileChooser.getExtensionFilters().add(extFilter);
        // showOpenDialog returns null when the chooser is cancelled, and the overload then does
        // nothing.
        File file = fileChooser.showOpenDialog(newStage);
        synchrobizeUpdateResult(file);
    }
    
    /**
     * Clears the item numbers that a File Exchange upload report, the one chosen in
     * synchrobizeUpdateResult(), lists as failed.
     */
    public void synchrobizeUpdateResult(File file)
    {
        int count = 0;
            
        if(file != null){
            
            // The database file is Data.accdb in the working directory.
            String dBPath = System.getProperty("user.dir") + "/Data.accdb";
            try (Connection conn = DriverManager.getConnection("jdbc:ucanaccess://" +dBPath);
                    Scanner scanner = new Scanner(file)) {
                String input = "";
                // The first line is taken as a header and skipped; an empty file never enters the
                // loop.
                if (scanner.hasNext())
                    scanner.nextLine();
                
                while (scanner.hasNext()) {
                    input = scanner.nextLine();
                    // split drops trailing empty fields and also breaks quoted fields at inner
                    // commas, so such rows may not have exactly ten fields and are then skipped.
                    String inputs[] = input.split(",");
                    
                    // Only rows that have exactly ten fields and whose third field is "failure"
                    // count. The tenth field is the item number to clear.
                    boolean failed = (inputs.length == 10 && inputs[2].equalsIgnoreCase("failure"));
                    
                    if (failed) {
                        // The report row does not name the table, so the number is cleared in
                        // Sealed and then in Ported.
                        String ebayItemNumber = inputs[9];
                        String query = "UPDATE Sealed SET EbayItemNumber = \"\" WHERE EbayItemNumber = ?";
                        PreparedStatement ps = conn.prepareStatement(query);
                        ps.setString(1, ebayItemNumber);
                        ps.execute();
                        query = "UPDATE Ported SET EbayItemNumber = \"\" WHERE EbayItemNumber = ?";
                        ps = conn.prepareStatement(query);
                        ps.setString(1, ebayItemNumber);
                        ps.execute();
                        // count grows once per failed report row, whether or not either UPDATE
                        // matched a row.
                        count++;
                      
                    }
                }
            }
            catch (Exception ex) {
                Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
                // The count below still tells how many rows were updated before the error.
                JOptionPane.showMessageDialog(null, "There was an error synchronizing the report with the database: " + ex);
            }
            finally {
                // Runs after success and after an error alike, so the table is reloaded and the
                // count dialog appears in both cases, after the error dialog when there is one.
                loadRecords();
                JOptionPane.showMessageDialog(null, count + " eBay item numbers were updated on the database.");
            }
        }
            
      
            
            
    }
    
    public void synchrobizeEbayItemIDs()
    {
        FileChooser fileChooser = new FileChooser();   
        fileChooser.setTitle("Select File Exchange Report");
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("CSV files (*.csv)", "*.csv");
        fileChooser.getExtensionFilters().add(extFilter);
        File file = fileChooser.showOpenDialog(newStage);
        synchrobizeEbayItemIDs(file);
    }
    
    /**
     * Stores the item numbers of a File Exchange report, the one chosen in
     * synchrobizeEbayItemIDs(). A null file does nothing.
     */
    public void synchrobizeEbayItemIDs(File file)
    {
        int count = 0;
            
        if(file != null){
            
            String dBPath = System.getProperty("user.dir") + "/Data.accdb";
            try (Connection conn = DriverManager.getConnection("jdbc:ucanaccess://" +dBPath);
                    Scanner scanner = new Scanner(file)) {
                String input = "";
                if (scanner.hasNext())
                    scanner.nextLine();
                
                while (scanner.hasNext()) {
                    input = scanner.nextLine();
                    String inputs[] = input.split(",");
                    // Item number is the second column and SKU the ninth. Shorter rows are skipped,
                    // and so is a SKU in any shape other than model_stage_type_format.
                    if (inputs.length < 9)
                        continue;
                    String ebayItemNumber = inputs[1];
                    String sku = inputs[8];
                    // e.g. SKU "M1_S2_Ported_F3" gives model M1, stage S2, type Ported and format
                    // F3.
                    String productInfo[] = sku.split("_");
                    
                    if (productInfo.length == 4) {
                        String model = productInfo[0];
                        String stage = productInfo[1];
                        String type = productInfo[2];
                        String format = productInfo[3];
                        
                        // Only the two fixed names from tableFor reach the SQL text; values from
                        // the report go in as bound parameters.
                        String table = tableFor(type);
                        if (table == null)
                            continue;
                        
                        // Every row with this stage, format and model gets the number.
                        String query = "UPDATE " + table + " SET EbayItemNumber = ? WHERE Stage = ? AND Format = ? AND SubwooferID = ?";
                        PreparedStatement ps = conn.prepareStatement(query);
                        ps.setString(1, ebayItemNumber);
                        ps.setString(2, stage);
                        ps.setString(3, format);
                        ps.setString(4, model);
                        ps.execute();
                        // count counts processed report rows, not changed database rows, so a SKU
                        // with no matching row still adds one.
                        count++;
                    }
                }
            }
            catch (Exception ex) {
                Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
                // The count below still tells how many rows were updated before the error.
                JOptionPane.showMessageDialog(null, "There was an error synchronizing the report with the database: " + ex);
            }
            finally {
                // As in synchrobizeUpdateResult, the reload and the count dialog come whether or
                // not an error occurred.
                loadRecords();
                JOptionPane.showMessageDialog(null, count + " eBay item numbers were updated on the database.");
            }
        }
    }
    
    /**
     * Maps a type to its table name ignoring case, so "PORTED" and "ported" both give "Ported";
     * anything else gives null, which callers treat as a row to skip or a failed save.
     */
    private static String tableFor(String type) {
        if ("Ported".equalsIgnoreCase(type))
            return "Ported";
        if ("Sealed".equalsIgnoreCase(type))
            return "Sealed";
        return null;
    }
    
    private boolean loadRecords() {
        // The list is emptied first, so a failed query leaves only the rows read before the error,
        // possibly none.
        data.clear();
        String dBPath = System.getProperty("user.dir") + "/Data.accdb";
        try (Connection conn = DriverManager.getConnection("jdbc:ucanaccess://" +dBPath)) {
            // One Statement serves both queries; running the second closes the first ResultSet,
            // which has been fully read by then.
            Statement s = conn.createStatement();
            String query = "SELECT Stage, Format, SubwooferID, EbayItemNumber FROM Ported"; 
            ResultSet rs = s.executeQuery(query);

            while(rs.next())
                data.add(new Record(rs.getString(3), rs.getString(1), "PORTED", rs.getString(2), rs.getString(4)));
            
            query = "SELECT Stage, Format, SubwooferID, EbayItemNumber FROM Sealed"; 
            rs = s.executeQuery(query);
             
            while(rs.next()){
                data.add(new Record(rs.getString(3), rs.getString(1), "SEALED", rs.getString(2), rs.getString(4)));
            }
 
            
        }  
        catch(SQLException ex){
            System.out.println(ex);
            // SQL errors are printed to standard output, not shown, and reported only through the
            // false result.
            return false;
        }
        return true;
    }
    
    /**
     * One table row held as JavaFX string properties; the ...Property() methods are what the
     * columns' PropertyValueFactory objects read.
     */
    public class Record {
        private StringProperty subwooferModel;
        private StringProperty stage;
        private StringProperty type; 
        private StringProperty format; 
        private StringProperty ebayItemNumber;
        
        public Record(String subwooferModel, String stage, String type ,String format, String ebayItemNumber)
        {
            this.subwooferModel = new SimpleStringProperty(subwooferModel);
            this.stage = new SimpleStringProperty(stage);
            this.type = new SimpleStringProperty(type);
            this.format = new SimpleStringProperty(format);
            this.ebayItemNumber = new SimpleStringProperty(ebayItemNumber);
        }

        public StringProperty subwooferModelProperty() {
            return subwooferModel;
        }

        public StringProperty stageProperty() {
            return stage;
        }

        public StringProperty typeProperty() {
            return type;
        }

        public StringProperty formatProperty() {
            return format;
        }

        public StringProperty ebayItemNumberProperty() {
            return ebayItemNumber;
        }
        
        /**
         * Writes number into the rows matching this record's stage, format and model in the table
         * chosen by type, then sets the in-memory property so the cell shows it. The property
         * changes only after executeUpdate returns, so an SQL error leaves the cell as it was, and
         * true comes back even when no row matched. An unknown type returns false after the
         * connection opens and before any update.
         */
        public boolean setEbayitemNumber(String type, String number) {
            String dBPath = System.getProperty("user.dir") + "/Data.accdb";
            try (Connection conn = DriverManager.getConnection("jdbc:ucanaccess://" +dBPath)) {
                String table = tableFor(type);
                if (table == null)
                    return false;
                String query = "UPDATE " + table + " SET EbayItemNumber = ? WHERE Stage = ? AND Format = ? AND SubwooferID = ?";
                PreparedStatement s = conn.prepareStatement(query);
                s.setString(1, number);
                s.setString(2, stage.getValue());
                s.setString(3, format.getValue());
                s.setString(4, subwooferModel.getValue());
                s.executeUpdate();
                ebayItemNumber.set(number);
                return true;
            }
            catch(SQLException ex) {
                System.out.println(ex);
                return false;
            }
        }
    }
}
