/*
 * A JavaFX desktop tool that designs subwoofer enclosures from a subwoofer catalog kept in a
 * Data.accdb file in the working directory, which it reads and writes through ucanaccess JDBC
 * connections. At startup, init builds the window: a brand, serie and model tree on the left,
 * subwoofer fields and toggle toolbars in the centre, a sortable and filterable table of generated
 * recommendations, and two detail lists. Edits to the fields and toggles change the shared
 * selectedStage, selectedType and selectedFormat state, clear earlier results and look up a stored
 * favorite. Generate Combinations starts one PortedHelper or SealedHelper per candidate width;
 * each finished helper hands its results to addData, and reduceThreadCount lifts the progress veil
 * once the count reaches zero. Other actions save favorites to the Ported and Sealed tables, write
 * DXF part files, build eBay CSV files with ZXing QR images, and rebuild an enclosure from a QR
 * image dropped on the window.
 */
package quatetec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Separator;
import javafx.scene.control.Slider;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.ToolBar;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.effect.Lighting;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Screen;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

/**
 * Application for making enclosures.
 *
 */
public class Quatetec extends Application {

    /**
     * When true, setER in PortedListView adds a block after the shipping lines for each enclosure
     * it shows: billable and production minutes, material cost, gross profit, labor split into CNC
     * and FAB, and profit.
     */
    private boolean admin = true;
    private static final double VERSION = 1.0;
    /**
     * Lowest net volume, in ft³, that the Generate Combinations handler accepts from the Net
     * Volume field. The check runs before the veil appears or any helper starts, so a rejected
     * request leaves the table untouched.
     */
    private static final double MINIMUM_PORTED_VOLUME = 0.25;
    /**
     * Lowest frequency, in Hz, that the Generate Combinations handler accepts from the Frequency
     * field. Like the volume check, it runs for both ported and sealed requests, because the
     * handler does not look at selectedType before these two tests.
     */
    private static final double MINIMUM_PORTED_TUNNING_FREQUENCY = 22;

    Group root = new Group();
    /**
     * The stylesheet is resolved from the classpath next to this class. init adds it to the scene,
     * and each toolbar builder also adds it to its own toolbar, so the ids set on toolbars and
     * buttons can be styled.
     */
    String styledToolBarCss = Quatetec.class.getResource("StyledToolBar.css").toExternalForm();
    /**
     * Loaded once when the class loads, and shown by topGroup at the top-left corner of the yellow
     * header.
     */
    private static final Image quatetecImage = new Image(Quatetec.class.getResourceAsStream("quatetec.jpg"));
    /**
     * A full-size 80% black overlay. It is stacked above mainBorderPane in init and is visible
     * only from the start of a generation run until reduceThreadCount counts the last helper.
     */
    Region veil = new Region();
    /**
     * Its progress is bound both ways to progressValue, so it fills from 0 to 1 as helpers finish.
     */
    ProgressIndicator progress = new ProgressIndicator();
    /**
     * No progress value is ever set on this indicator, so it stays at the ProgressIndicator
     * default and spins as an indeterminate indicator. init shifts it 150 px above the bound
     * indicator.
     */
    ProgressIndicator progressCont = new ProgressIndicator();

    /**
     * The initial 250 by 250 size only matters until start maximizes the stage. After that, start
     * binds mainBorderPane's preferred size to the scene's size.
     */
    Scene scene = new Scene(root, 250, 250, Color.WHITE);

    BorderPane mainBorderPane = new BorderPane();
    VBox toolbarVBox = new VBox();    
    javafx.scene.control.ToolBar settingsToolBar;
    /**
     * Built in init before getCenterPane runs, because getCenterPane places this toolbar above the
     * Generate Combinations button.
     */
    javafx.scene.control.ToolBar portedRestrictionToolBar;
    javafx.scene.control.ToolBar sealedRestrictionToolBar;
    
    /**
     * Starts at 0, which getSelectedStageColor maps to black. getCenterPane then selects Stage 2,
     * so after startup the stage listener has set this to 2.
     */
    int selectedStage = 0;
    /**
     * Empty until getCenterPane selects the Ported toggle. Every test against it compares with
     * "ported" ignoring case, so any other value, including the empty start value, takes the
     * sealed branches.
     */
    String selectedType = "";
    /**
     * Holds the selected format button's text, such as "Single", "Double IP" or "Tripple". It is
     * passed as the format to restrictions, favorite queries and saved rows, and a ported format
     * containing "double" widens the width range in the generate handler.
     */
    String selectedFormat = "single";
    Color selectedStageColor = Color.BLACK;
    
    /**
     * Filled in init. The whole list is passed to price and listing calculations, and setER uses
     * the entry at index 1 for the labor lines.
     */
    ArrayList<Profiter> profiters;
    /**
     * Created in init and passed, together with profiters, to every selling price and eBay CSV row
     * calculation in this class.
     */
    Fee ebay;
    Fee paypal;
    
    /**
     * Three sheet materials shared by every enclosure built here. The enclosure constructors take
     * them in fixed slots that vary by stage and type. For example, stage 3 sealed gets mdf100 in
     * both of the first two slots, while stage 1 gets mdf75 in both.
     */
    Material mdf75 = new Material("3-4 MDF", 0.75, 23.00, new Dimensions(48, 96, 0.718), 31.60);
    Material mdf100 = new Material("1 MDF", 1.00, 32.00, new Dimensions(48, 96, .987), 31.60);
    Material mdf25 = new Material("1-4 MDF", 0.25, 10.00, new Dimensions(48, 96, .235), 31.60);
    
    javafx.stage.Stage primaryStage;

    //Subwoofer
    NumericTextField sizeTextField = new NumericTextField();
    /**
     * These nine fields describe the subwoofer in use. In init, every one of them except
     * fcTextField gets a listener that clears results and rebuilds the subwoofer through
     * getSubwoofer. displaySubInfo fills all nine from a catalog entry.
     */
    NumericTextField mountingDiameterTextField = new NumericTextField();
    NumericTextField mountingDepthTextField = new NumericTextField();
    NumericTextField displacementTextField = new NumericTextField();
    NumericTextField sealedVolumeTextField = new NumericTextField();
    NumericTextField fcTextField = new NumericTextField();
    NumericTextField portedVolumeTextField = new NumericTextField();
    NumericTextField portAreaTextField = new NumericTextField();
    NumericTextField tunningFrequencyTextField = new NumericTextField();
    /**
     * Shows "NO SUB SELECT" until setSubwooferLabelInfo writes a brand. setSelectedStage recolors
     * it to the stage color.
     */
    Text subwooferBrand = new Text("NO SUB SELECT");
    /**
     * Shows "NO SUB" until setSubwooferLabelInfo writes the model of the matched or placeholder
     * subwoofer.
     */
    Text subwooferTitle = new Text("NO SUB");
    
    //Stage toggle
    ToggleButton stage1Toggle = new ToggleButton("Stage 1");
    ToggleButton stage2Toggle = new ToggleButton("Stage 2");
    ToggleButton stage3Toggle = new ToggleButton("Stage 3");
    /**
     * createSettingsToolBar disables this button, so only stages 1 to 3 can be chosen from the
     * toolbar.
     */
    ToggleButton stage4Toggle = new ToggleButton("Stage 4");
    //Type toggle
    ToggleButton portedToggle = new ToggleButton("Ported");
    /**
     * Their texts, "Ported" and "Sealed", become selectedType through setSelectedType. The format
     * labels and the net volume field depend on which one is chosen.
     */
    ToggleButton sealedToggle = new ToggleButton("Sealed");
    //Format toggle
    ToggleButton toggleOption1 = new ToggleButton("Option 1");
    /**
     * The text of these four buttons is rewritten by the type listener. Ported shows Single,
     * Double IP, Double OP and Double SC. Sealed shows Single, Double and Tripple, and Option 4 is
     * hidden. The button text is what becomes selectedFormat.
     */
    ToggleButton toggleOption2 = new ToggleButton("Option 2");
    ToggleButton toggleOption3 = new ToggleButton("Option 3");
    ToggleButton toggleOption4 = new ToggleButton("Option 4");
    
    /**
     * Each group's listener, added in createSettingsToolBar, reselects the old toggle when a click
     * deselects it. After the first selection, each group therefore always has one button
     * selected.
     */
    ToggleGroup stageToggleGroup = new ToggleGroup();
    ToggleGroup typeToggleGroup = new ToggleGroup();
    ToggleGroup formatToggleGroup = new ToggleGroup();
    
    /**
     * filterCheck reads these four fields. An empty field places no limit on that dimension, and a
     * filled one must match within 0.01.
     */
    NumericTextField portedWidthFilterTextField = new NumericTextField();
    NumericTextField portedHeightFilterTextField = new NumericTextField();
    NumericTextField portedDepthFilterTextField = new NumericTextField();
    NumericTextField portWidthFilterTextField = new NumericTextField();
    
    /**
     * Target net volume for generation. When the type listener or displaySubInfo runs, this field
     * is filled from the subwoofer's ported or sealed volume, depending on the type selected.
     */
    NumericTextField pnetVTextField = new NumericTextField();
    /**
     * Target tuning frequency for ported generation. displaySubInfo fills it from the subwoofer's
     * tuning frequency whichever type is selected.
     */
    NumericTextField frequencyTextField = new NumericTextField();
    /**
     * Tolerance passed with the net volume when a helper builds its own restriction. It ranges
     * from 0 to 1 and starts at 0.05.
     */
    Slider pnetVSlider = new Slider(0, 1, 0.05);
    /**
     * Tolerance passed with the tuning frequency for ported helpers. It ranges from 0 to 5 and
     * starts at 0.25.
     */
    Slider frequencySlider = new Slider(0, 5, 0.25);
    
    /**
     * A raw TableView. getCenterPane sets its items to a sorted, filtered view over data, so rows
     * appear or disappear as data, the filter fields or the column sort change.
     */
    TableView tableView = new TableView();
    /**
     * The master result list. addData appends each helper's results to it, and clear and the
     * generate handler empty it. The table only ever shows views of this list.
     */
    ObservableList<EnclosureRecommendation> data = FXCollections.observableArrayList();
    
    /**
     * Both counters are doubles, so the division in reduceThreadCount is done in floating point.
     * An integer division would give 0 until the last helper finished.
     */
    double originalThreadCount = 0;
    double threadCount = 0;
    /**
     * Set to the current time in milliseconds just before the helpers start. reduceThreadCount
     * reports the time elapsed since then.
     */
    long timeS = 0;

    /**
     * The shared progress value between reduceThreadCount and the bound progress indicator.
     */
    DoubleProperty progressValue = new SimpleDoubleProperty();
    
    BorderPane enclosureInfoPane = new BorderPane();
    /**
     * Shows the enclosure built from the table row the user selects. The Make Enclosure, quote,
     * listing and favorite buttons all act on its current enclosure.
     */
    PortedListView enclosureInfoListView = new PortedListView(null);
    /**
     * Shows the stored favorite for the current subwoofer, stage, type and format, filled by
     * displayFavoritePER or displayFavoriteSER.
     */
    PortedListView favoriteEnclosureInfoListView = new PortedListView(null);
    
    // Columns only shown for ported enclosures
    TableColumn portWidth = new TableColumn();
    /**
     * setSelectedType shows these three columns only when the type is ported.
     */
    TableColumn tunningFrequency = new TableColumn();
    TableColumn portLength = new TableColumn();

    /**
     * While true, getSubwoofer returns null at once. displaySubInfo sets it during its nine
     * setText calls, so the field listeners do not rebuild and search for a subwoofer after every
     * single edit.
     */
    boolean displayingSubInfo = false;

    /**
     * The root comes from loadSubwoofers. Both findSubInTree overloads search it, and it is
     * rebuilt after the Management System dialog.
     */
    final TreeView treeView = new TreeView();
    /**
     * Set only when a Subwoofer leaf in the tree is clicked.
     */
    Subwoofer selectedSubwoofer;
    
    //Base = rgb(255, 208, 17)
    
    // ------ START Initialization ------ //
    private void init(javafx.stage.Stage primaryStage) {
    
        // Kept so the directory and file choosers can open as children of the main window.
        this.primaryStage = primaryStage;
        
        //--- Initialize profiters, ebay fee, and paypal fee ---//
        Profiter profiter1 = new Profiter("Jordan Pike", "owner", 20);
        Profiter profiter2 = new Profiter("Casey Lane", "manager", 20);
        // Order matters: setER charges CNC and fabrication labor to profiters.get(1), so the
        // second entry added here is the one used for labor.
        profiters = new ArrayList<>();
        profiters.add(profiter1);
        profiters.add(profiter2);
        
        // Both fee objects are stored in fields and used by price calculations and eBay CSV rows.
        ebay = new Fee("Ebay", 0.1, 0);
        paypal = new Fee("Paypal", 0.029, 0.30);
        //------------------------------------////
        
        scene.getStylesheets().add(styledToolBarCss);
        
        //veil and progress indicator(bar) are
        //used to 'block' the window when loading
        veil.setStyle("-fx-background-color: rgba(0, 0, 0, 0.8)");
        // The veil and both indicators start hidden. The generate handler shows all three, and
        // reduceThreadCount hides them again.
        veil.setVisible(false);
        progress.setMaxSize(150, 150);        
        progress.setVisible(false);
        // Bound both ways, so reduceThreadCount can drive the indicator by setting progressValue.
        progress.progressProperty().bindBidirectional(progressValue);
        // StackPane centres every child, so without this shift the indeterminate indicator would
        // sit on top of the bound one.
        progressCont.setTranslateY(-150);
        progressCont.setMaxSize(150, 150);
        progressCont.setVisible(false);
        // Later StackPane children paint over earlier ones. When it is visible, the veil darkens
        // the whole main pane, and both indicators show above the veil.
        root.getChildren().add(new StackPane(mainBorderPane, veil, progress, progressCont));
        
        // Both toolbars are built before getCenterPane runs at the setCenter call below.
        // createSettingsToolBar also registers the toggle listeners, which must exist before
        // getCenterPane selects the start toggles, or selectedStage, selectedType and
        // selectedFormat would stay unset.
        portedRestrictionToolBar = createPortedRestrictionToolBar();
        settingsToolBar = createSettingsToolBar();
         
        // A drag is accepted only for image URLs, checked in mouseDragOver. The drop handler reads
        // the dropped image as a QR code.
        mainBorderPane.setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                mouseDragOver(event);
            }
        });
        mainBorderPane.setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {                
                mouseDragDropped(event);
            }
        });

        // ------------------------ // 
        //----- Menu Bar Setup -----//
        // ------------------------ //
        /**
         * Menu Bar setup, this is the main menu bar
        */
        MenuBar menuBar = new MenuBar();
        
        // The menu bar's width follows the window's width, so the menu strip spans the whole
        // window when it is resized or maximized.
        menuBar.prefWidthProperty().bind(primaryStage.widthProperty());
        
        BorderPane top = new BorderPane();
        top.setTop(menuBar);
        // The yellow header with the logo and version sits under the menu bar.
        top.setBottom(topGroup());
        
        mainBorderPane.setTop(top);
        // getLeftPane fills the tree before getCenterPane runs. getCenterPane's toggle selections
        // start favorite lookups, and those go through getSubwoofer, which searches treeView's
        // root.
        mainBorderPane.setLeft(getLeftPane());
        mainBorderPane.setCenter(getCenterPane());
        mainBorderPane.setStyle ("-fx-border-color: black;");
        
        Menu fileMenu = new Menu("eBay");
       
        // Menu items of "eBay"
        MenuItem itemLinkMenuItem = new MenuItem("Item Link");
        Menu generateMenu = new Menu("Generate");
        MenuItem updateListingMenuItem = new MenuItem("Update Listing File");
        MenuItem newListingMenuItem = new MenuItem("New Listing File");
        generateMenu.getItems().addAll(updateListingMenuItem, newListingMenuItem);
        // Builds a CSV for favorites that already have an eBay item number.
        updateListingMenuItem.setOnAction((event) -> {
            makeEbayUpdateFile();
        });
        // Builds a CSV for favorites that have no eBay item number yet.
        newListingMenuItem.setOnAction((event) -> {
            makeEbayInsertFile();
        });
        itemLinkMenuItem.setOnAction((event) -> {
            new EbayItemLinkController();
        });
        MenuItem exitMenuItem = new MenuItem("Gene");
        fileMenu.getItems().addAll(itemLinkMenuItem, generateMenu, exitMenuItem);

        Menu favoriteMenu = new Menu("Favorite");       
        MenuItem generateSealedFavoritesMenuItem = new MenuItem("Generate Sealed Favorites");
        // Runs the whole batch inside the handler and reports the success and failure counts in a
        // single dialog at the end.
        generateSealedFavoritesMenuItem.setOnAction((event) -> {
            generateSealedFavoritesForAllSubs();
        });
        favoriteMenu.getItems().addAll(generateSealedFavoritesMenuItem);

        Menu subwooferMenu = new Menu("Subwoofer");
        MenuItem manageMenuItem = new MenuItem("Management System");
        manageMenuItem.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                // The tree is rebuilt from the database right after the controller is created.
                // Emptying the fields then fires each field's listener, which clears results and
                // builds a placeholder subwoofer.
                new SubwooferManagementController();                                
                treeView.setRoot(loadSubwoofers());
                clearTextFields();                 
            }
        });
        subwooferMenu.getItems().addAll(manageMenuItem);
        // The color argument has no effect on the result, which is described at setBackGround.
        setBackGround(Color.RED);
        
        menuBar.getMenus().addAll( fileMenu, subwooferMenu, favoriteMenu);        
        
        primaryStage.setScene(scene);         

        // Prints the JVM's data model property, then the maximum heap in MB. For example,
        // 4294967296 bytes / 1024 / 1024 prints "Max mem: 4096MB".
        System.out.println(System.getProperty("sun.arch.data.model"));
        System.out.println("Max mem: " + Runtime.getRuntime().maxMemory() / 1024 / 1024 + "MB");
        //clear the table if things change
        sizeTextField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue observable, String oldValue,
                    String newValue) {
                clear();
                getSubwoofer();
            }
        });
        mountingDiameterTextField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue observable, String oldValue,
                    String newValue) {
                clear();
                getSubwoofer();
            }
        });
        mountingDepthTextField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue observable, String oldValue,
                    String newValue) {
                clear();
                getSubwoofer();
            }
        });
        displacementTextField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue observable, String oldValue,
                    String newValue) {
                clear();
                getSubwoofer();
            }
        });
        sealedVolumeTextField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue observable, String oldValue,
                    String newValue) {
                clear();
                getSubwoofer();
            }
        });
        portedVolumeTextField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue observable, String oldValue,
                    String newValue) {
                clear();
                getSubwoofer();
            }
        });
        portAreaTextField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue observable, String oldValue,
                    String newValue) {
                clear();
                getSubwoofer();
            }
        });
        tunningFrequencyTextField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue observable, String oldValue,
                    String newValue) {
                clear();
                getSubwoofer();
            }
        });
        // The net volume and frequency fields only clear results. They describe the request rather
        // than the subwoofer, so no subwoofer lookup is needed.
        pnetVTextField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue observable, String oldValue,
                    String newValue) {
                clear();
            }
        });
        frequencyTextField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue observable, String oldValue,
                    String newValue) {
                clear();
            }
        });
        
        // Lets several detail lines be selected at once in the enclosure list.
        enclosureInfoListView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    }
    
    private void clearTextFields(){
        // Setting each field to "" fires that field's listener, so clearing the fields also clears
        // results. fcTextField has no listener.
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
    //Search a root by a subwoofer model
    private Subwoofer findSubInTree(String model, TreeItem<Object> root){
        // Depth-first search that returns the first Subwoofer node whose model matches, ignoring
        // case, or null when there is none.
        Subwoofer found = null;
        for(TreeItem<Object> child : root.getChildren()){
            if(child.getValue() instanceof Subwoofer){
                Subwoofer temp = (Subwoofer) child.getValue();
                if(temp.getModel().equalsIgnoreCase(model)){
                    return temp;
                }
            }               
            found = findSubInTree(model, child);
            if(found != null) return found;
        }
        return found;
    }
    //Search a root by a subwoofer
    private Subwoofer findSubInTree(Subwoofer sub, TreeItem<Object> root){
        // Same depth-first walk as the model overload, but it matches with Subwoofer.equals.
        // getSubwoofer uses this overload so that field values equal to a catalog entry resolve to
        // that entry, with its brand, serie and model.
        Subwoofer found = null;
        for(TreeItem<Object> child : root.getChildren()){
            if(child.getValue() instanceof Subwoofer){
                Subwoofer temp = (Subwoofer) child.getValue();
                if(sub.equals(temp)){
                    return temp;
                }
            }               
            found = findSubInTree(sub, child);
            if(found != null) return found;
        }
        return found;
    }
    /**
     * Generates a Subwoofer object with the current data provided in the text
     * fields. It will first try to find the subwoofer in the treeview
     *
     * @return the subwoofer found by looking at the treeview, if not found the
     * one built from the text fields
     */
    public Subwoofer getSubwoofer() {
        // Returns null while displaySubInfo is filling the fields. Callers that use the result
        // directly, such as the favorite lookups, depend on this flag being false.
        if (displayingSubInfo) {
            return null;
        }
        
        // The eight values are read as entered. Nothing is checked here; the generate handler
        // calls validateSubPhysical on the result.
        double size = sizeTextField.getDouble();
        double mountingDiameter = mountingDiameterTextField.getDouble();
        double mountingDepth = mountingDepthTextField.getDouble();
        double displacement = displacementTextField.getDouble();
        double sealedVolume = sealedVolumeTextField.getDouble();
        double portedVolume = portedVolumeTextField.getDouble();
        double fb = tunningFrequencyTextField.getDouble();
        double portedArea = portAreaTextField.getDouble();
        
        try {
            // The text fields carry no brand or model, so the candidate gets "Unknown" for both.
            // saveFavoriteER skips a subwoofer whose model is "unknown" in any case, so favorites
            // are stored only for subwoofers that match a tree entry.
            Subwoofer sub = new Subwoofer("Unknown", "Unknown", "Unknown", size, 
                    mountingDiameter, mountingDepth, displacement, sealedVolume, portedVolume, 
                    portedArea, fb, null, null);
            
            // The first equal entry in depth-first order wins, and its labels replace the
            // placeholder ones.
            Subwoofer found = findSubInTree(sub, treeView.getRoot());
            
            if(found == null){
                setSubwooferLabelInfo(sub);
                return sub;
            }
            else{
                setSubwooferLabelInfo(found);
                return found;
            }
        } catch (Exception ex) {
            // Any exception from building or searching is logged, and null is returned to the
            // caller.
            Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    // ------ End Initialization ------ //
    @Override
    public void start(javafx.stage.Stage primaryStage) throws Exception {
        // init must run first, because it builds the scene that is set on the stage before show.
        init(primaryStage);
        
        primaryStage.setMaximized(true);
        primaryStage.setTitle("SONIXenclosures - v1.0");
        primaryStage.show();

        // The main pane's preferred size is tied to the scene's size, so the layout keeps filling
        // the maximized window as it changes.
        mainBorderPane.prefHeightProperty().bind(scene.heightProperty());
        mainBorderPane.prefWidthProperty().bind(scene.widthProperty());
    }

    // ------ Event Handlers ------ //
    /**
     * Type toggle triggers
     *
     * @param type
     */
    public void setSelectedType(String type
    ) {
        // clear runs before the field changes, and the favorite lookup runs after it, so the
        // favorite panel reflects the new type.
        clear();
        this.selectedType = type;
        displayFavorite();
        // The columns stay in the table for sealed results and are only hidden, so switching back
        // to ported shows them again without rebuilding the table.
        if (selectedType.toLowerCase().equalsIgnoreCase("ported")) {
            portWidth.setVisible(true);
            tunningFrequency.setVisible(true);
            portLength.setVisible(true);
        } else {
            portWidth.setVisible(false);
            tunningFrequency.setVisible(false);
            portLength.setVisible(false);
        }
    }

    /**
     * Format toggle triggers
     *
     * @param format
     */
    public void setSelectedFormat(String format
    ) {
        // selectedFormat is set before displayFavorite, because the favorite queries filter on it.
        clear();
        this.selectedFormat = format;
        displayFavorite();
    }

    /**
     * Stage toggle triggers
     *
     * @param stage
     */
    public void setSelectedStage(int stage
    ) {
        clear();
        this.selectedStage = stage;
        // The stage color recolors the brand text and sets the table's -fx-base. For example,
        // stage 1 gives Color.BLUE, which colorToHex turns into "#0000ff", so the style becomes
        // "-fx-base: #0000ff".
        selectedStageColor = getSelectedStageColor();
        
        subwooferBrand.setFill(selectedStageColor);
        tableView.setStyle("-fx-base: "+colorToHex(selectedStageColor));
        
        displayFavorite();        
    }

    public void setBackGround(Color color) {
        // Fills the main pane with black at 50% opacity, using a corner radius of 1 and no insets.
        Color newColor = new Color(0, 0, 0, 0.5);
        BackgroundFill myBF = new BackgroundFill(newColor, new CornerRadii(1), new Insets(0.0, 0.0, 0.0, 0.0));
        mainBorderPane.setBackground(new Background(myBF));
    }
    // ------ End Event Handlers ------ //

    // ------ Creates Sections ------ //
    public Color getSelectedStageColor(){                
        
        // Stages 1 to 4 map to blue, red, orange and purple. Any other value, including the
        // starting 0, gives black.
        if(this.selectedStage == 1) return Color.BLUE;
        if(this.selectedStage == 2) return Color.RED;
        if(this.selectedStage == 3) return Color.ORANGE;
        if(this.selectedStage == 4) return Color.PURPLE;
        
        return Color.BLACK;
    }
    
    /**
     * Creates and sets up the subwoofer information panel for the settings
     * window
     */
    public BorderPane createSubwooferInfoPanel() {
                
        //Text Field options
        sizeTextField.setPrefWidth(75);
        mountingDiameterTextField.setPrefWidth(75);
        mountingDepthTextField.setPrefWidth(75);
        displacementTextField.setPrefWidth(75);
        sealedVolumeTextField.setPrefWidth(75);
        fcTextField.setPrefWidth(75);
        portedVolumeTextField.setPrefWidth(75);
        portAreaTextField.setPrefWidth(75);
        tunningFrequencyTextField.setPrefWidth(75);
        
        subwooferTitle.setFill(Color.BLACK);
        subwooferTitle.setEffect(new Lighting());
        subwooferTitle.setFont(Font.font(Font.getDefault().getFamily(), FontWeight.BOLD, 20));

        subwooferBrand.setEffect(new Lighting());
        subwooferBrand.setFont(Font.font(Font.getDefault().getFamily(), FontWeight.BOLD, 40));
        subwooferBrand.setUnderline(true);
                
        // A two-column grid with labels in column 0 and fields in column 1, one row per subwoofer
        // value from Size in row 0 to Tunning Frequency in row 8.
        GridPane gridPane = new GridPane();
        gridPane.setHgap(10);
        gridPane.setVgap(10);
        gridPane.setPadding(new Insets(10, 10, 10, 10));

        gridPane.add(new Label("Size:"), 0, 0);
        gridPane.add(sizeTextField, 1, 0);
        gridPane.add(new Label("Mounting Θ:"), 0, 1);
        gridPane.add(mountingDiameterTextField, 1, 1);
        gridPane.add(new Label("Mounting Depth:"), 0, 2);
        gridPane.add(mountingDepthTextField, 1, 2);
        gridPane.add(new Label("Displacement:"), 0, 3);
        gridPane.add(displacementTextField, 1, 3);

        gridPane.add(new Label("Sealed Volume:"), 0, 4);
        gridPane.add(sealedVolumeTextField, 1, 4);
        
        gridPane.add(new Label("FC:"), 0, 5);
        gridPane.add(fcTextField, 1, 5);
        
        gridPane.add(new Label("Ported Volume:"), 0, 6);
        gridPane.add(portedVolumeTextField, 1, 6);
        
        gridPane.add(new Label("Port Area:"), 0, 7);
        gridPane.add(portAreaTextField, 1, 7);
        
        gridPane.add(new Label("Tunning Frequency:"), 0, 8);
        gridPane.add(tunningFrequencyTextField, 1, 8);
        
        BorderPane borderPane = new BorderPane();
        
        // The brand is stacked above the model, and both sit above the grid.
        VBox vBox = new VBox(subwooferBrand, subwooferTitle);
                
        borderPane.setTop(vBox);        
        borderPane.setCenter(gridPane);
        borderPane.setId("dark");
                
        return borderPane;
    }

    /**
     * Creates and sets up the settings toolbar for the settings window
     */
    public ToolBar createSettingsToolBar() {
        //Disable stage 4
        stage4Toggle.setDisable(true);

        //Stage options group
        stage1Toggle.setId("shiny-yellow-button");
        stage2Toggle.setId("shiny-yellow-button");
        stage3Toggle.setId("shiny-yellow-button");
        stage4Toggle.setId("shiny-yellow-button");

        // Putting the four stage buttons in one group makes selecting one deselect the others.
        stage1Toggle.setToggleGroup(stageToggleGroup);
        stage2Toggle.setToggleGroup(stageToggleGroup);
        stage3Toggle.setToggleGroup(stageToggleGroup);
        stage4Toggle.setToggleGroup(stageToggleGroup);

        // The stage number is the second word of the button text, so "Stage 3" splits to "3" and
        // sets stage 3. Renaming these buttons without a number after a space would break this
        // parse.
        stageToggleGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle selectedToggle) {
                if (selectedToggle != null) {
                    ToggleButton button = (ToggleButton) selectedToggle;
                    setSelectedStage(Integer.valueOf(button.getText().split(" ")[1]));
                } else {
                    // Clicking the selected button deselects it and the new value is null, so the
                    // old toggle is selected again. That reselection fires this listener once
                    // more, with the old toggle, which runs setSelectedStage again: results are
                    // cleared and the favorite is looked up again.
                    stageToggleGroup.selectToggle(oldValue);
                }
            }
        });
        
        //Type options group
        portedToggle.setId("shiny-yellow-button");
        sealedToggle.setId("shiny-yellow-button");

        portedToggle.setToggleGroup(typeToggleGroup);
        sealedToggle.setToggleGroup(typeToggleGroup);
        
        //Format options group
        toggleOption1.setId("shiny-yellow-button");
        toggleOption2.setId("shiny-yellow-button");
        toggleOption3.setId("shiny-yellow-button");
        toggleOption4.setId("shiny-yellow-button");
        
        toggleOption1.setToggleGroup(formatToggleGroup);
        toggleOption2.setToggleGroup(formatToggleGroup);
        toggleOption3.setToggleGroup(formatToggleGroup);
        toggleOption4.setToggleGroup(formatToggleGroup);
        
        formatToggleGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle selectedToggle) {
                if (selectedToggle != null) {
                    ToggleButton button = (ToggleButton) selectedToggle;
                    // The button's current text becomes the format. The type listener relabels
                    // these buttons, so the same toggle can mean "Double IP" in ported mode and
                    // "Double" in sealed mode.
                    setSelectedFormat(button.getText());
                } else {
                    formatToggleGroup.selectToggle(oldValue);
                }
            }
        });
        
        typeToggleGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle selectedToggle) {
                if (selectedToggle != null) {
                    ToggleButton button = (ToggleButton) selectedToggle;
                    // setSelectedType runs first, so selectedType is already updated for the
                    // volume choice below.
                    setSelectedType(button.getText());
                    
                    // Option 1 reads "Single" in both modes. If Option 1 was already selected,
                    // selectToggle fires no change event, but selectedFormat still ends up
                    // "Single" either way. Picking any other option before a type switch is
                    // undone, because the type switch selects Option 1.
                    if(button.getText().equalsIgnoreCase("ported")){
                        toggleOption1.setText("Single");
                        toggleOption2.setText("Double IP");
                        toggleOption3.setText("Double OP");
                        toggleOption4.setText("Double SC");
                        toggleOption4.setVisible(true);        
                        formatToggleGroup.selectToggle(toggleOption1);
                    }
                    else{
                        toggleOption1.setText("Single");
                        toggleOption2.setText("Double");
                        toggleOption3.setText("Tripple");
                        toggleOption4.setVisible(false);      
                        formatToggleGroup.selectToggle(toggleOption1);
                    }
                    
                    // The net volume field takes the ported or sealed volume from the subwoofer
                    // fields. Its own listener then clears results again.
                    if(selectedType.toLowerCase().equalsIgnoreCase("ported")){
                        pnetVTextField.setText(String.valueOf(portedVolumeTextField.getDouble()));
                    }
                    else{
                        pnetVTextField.setText(String.valueOf(sealedVolumeTextField.getDouble()));
                    }
                    
                } else {
                    typeToggleGroup.selectToggle(oldValue);
                }
            }
        });
                
        Text title = new Text("Options");
        title.setFill(Color.BLACK);
        title.setEffect(new Lighting());
        title.setFont(Font.font(Font.getDefault().getFamily(), FontWeight.BOLD, 20));
        
        // The toolbar reads left to right as the stage buttons, the type buttons and the format
        // buttons, with vertical separators between the groups.
        ToolBar toolBar = new ToolBar(
                new Label("Stage:"), stage1Toggle, stage2Toggle, stage3Toggle, stage4Toggle,
                new Separator(Orientation.VERTICAL),                
                new Label("Type:"), portedToggle, sealedToggle,
                new Separator(Orientation.VERTICAL),
                new Label("Format:"), toggleOption1, toggleOption2, toggleOption3, toggleOption4
        );
        toolBar.setId("dark");
        toolBar.getStylesheets().add(styledToolBarCss);
        return toolBar;
    }

    public ToolBar createPortedFilterToolBar() {        
        //text field for filter
        portedWidthFilterTextField.setPrefWidth(50);
        portedHeightFilterTextField.setPrefWidth(50);
        portedDepthFilterTextField.setPrefWidth(50);
        portWidthFilterTextField.setPrefWidth(50);
        Text label = new Text("Filters: ");
        label.setFill(Color.WHITE);
        label.setEffect(new Lighting());
        label.setFont(Font.font(Font.getDefault().getFamily(), FontWeight.BOLD, 28));
        
        ToolBar toolBar = new ToolBar(
                label,
                new Label("Width:"), portedWidthFilterTextField,
                new Label("Height:"), portedHeightFilterTextField,
                new Label("Depth:"), portedDepthFilterTextField,
                new Label("Port Width:"), portWidthFilterTextField
        );
        toolBar.setId("dark");
        toolBar.getStylesheets().add(styledToolBarCss);
        return toolBar;
    }
    
    public ToolBar createPortedRestrictionToolBar() {
        pnetVTextField.setPrefWidth(50);
        frequencyTextField.setPrefWidth(50);

        // The slider spans 0 to 1 with a major tick every 0.5 and two minor ticks between, so a
        // tick falls about every 0.167. The arrow keys move the value by 0.10.
        pnetVSlider.setMajorTickUnit(0.5f);
        pnetVSlider.setMinorTickCount(2);
        pnetVSlider.setBlockIncrement(.10);        
        pnetVSlider.setShowTickLabels(true);
        pnetVSlider.setShowTickMarks(true);        
        pnetVSlider.setValueChanging(true);
        
        // The slider spans 0 to 5 with a major tick every 1 and four minor ticks between, so a
        // tick falls every 0.2. The arrow keys move the value by 0.25.
        frequencySlider.setMajorTickUnit(1f);
        frequencySlider.setMinorTickCount(4);
        frequencySlider.setBlockIncrement(.25f);
        frequencySlider.setShowTickLabels(true);
        frequencySlider.setShowTickMarks(true);      
        frequencySlider.setValueChanging(true);
        
        // The two request values, each as a field plus a tolerance slider, are separated so net
        // volume sits left of frequency.
        ToolBar toolBar = new ToolBar(
                new Label("Net Volume:"), pnetVTextField, pnetVSlider,
                new Separator(Orientation.VERTICAL),
                new Label("Frequency:"), frequencyTextField, frequencySlider
        );
        toolBar.setId("dark");
        toolBar.getStylesheets().add(styledToolBarCss);
        return toolBar;
    }

    public Group topGroup() {
        
        // The 82 px strip starts at the screen's width and is then bound to the scene's width, so
        // it follows the window instead.
        Rectangle topRectangle = new Rectangle(Screen.getPrimary().getBounds().getWidth(), 82, Color.rgb(255, 208, 17));
        topRectangle.widthProperty().bind(scene.widthProperty());
        topRectangle.setStroke(Color.BLACK);
        
        ImageView image = new ImageView(quatetecImage);
        image.setTranslateX(1);
        image.setTranslateY(1);
        
        // The version text's x position is fixed when the header is built, at the screen width
        // minus 40. With VERSION = 1.0 it reads "v1.0".
        Text version = new Text(Screen.getPrimary().getBounds().getWidth() - 40, 70, "v" + VERSION);
        version.setFill(Color.BLACK);
        version.setEffect(new Lighting());
        version.setFont(Font.font(Font.getDefault().getFamily(), FontWeight.BOLD, 16));
        
        Group topGroup = new Group();
        topGroup.getChildren().addAll(topRectangle, image, version);
        
        return topGroup;
    }
    
    public synchronized void reduceThreadCount() {
        threadCount--;
        // Progress is the share of helpers that have finished. With 20 helpers and 15 still
        // running, progressValue = 1 - 15/20 = 0.25. The bidirectional binding made in init
        // carries this value to the indicator.
        progressValue.set(1 - (threadCount / originalThreadCount));
        // When the last helper is counted, the veil and indicators are hidden and progress is
        // reset to 0, ready for the next run. The dialog shows the row count and the elapsed time,
        // for example 12345 ms gives "12.345 Seconds".
        if (threadCount == 0) {
            
            veil.setVisible(false);
            progress.setVisible(false);
            progress.setProgress(0);
            progressCont.setVisible(false);            
            JOptionPane.showMessageDialog(null, 
                    "Record count: " + data.size()+
                    "\n" + (System.currentTimeMillis() - timeS) / 1000.0 + " Seconds");
        }
    }

    //Once a thread has finish, it adds data synchronously
    public synchronized void addData(ArrayList<EnclosureRecommendation> data) {
        // Appends one helper's list to the master list. Because the table shows a filtered and
        // sorted view of data, each helper's rows appear as soon as it finishes. The method is
        // synchronized, like reduceThreadCount, so the append and the count-down happen together.
        this.data.addAll(data);
        reduceThreadCount();
    }

    /**
     * Filters an enclosure recommendation within specified range from filter
     * text field.
     *
     * @param er
     * @return
     */
    public boolean filterCheck(EnclosureRecommendation er
    ) {
        // Each filter matches within 0.01 of the typed value. For example, a width filter of "24"
        // keeps a 24.004-wide row and drops a 24.02-wide one. An empty or null filter accepts
        // every row, so with all four fields empty every row passes.
        String sWidth = portedWidthFilterTextField.getText();
        String sHeight = portedHeightFilterTextField.getText();
        String sDepth = portedDepthFilterTextField.getText();
        String sPortWidth = portWidthFilterTextField.getText();

        boolean width = true;
        if (sWidth != null && !sWidth.isEmpty()) {
            width = Math.abs(er.widthProperty().getValue() - Double.valueOf(sWidth)) < .01;
        } else {
            width = true;
        }

        boolean height = true;
        if (sHeight != null && !sHeight.isEmpty()) {
            height = Math.abs(er.heightProperty().getValue() - Double.valueOf(sHeight)) < .01;
        } else {
            height = true;
        }

        boolean depth = true;
        if (sDepth != null && !sDepth.isEmpty()) {
            depth = Math.abs(er.depthProperty().getValue() - Double.valueOf(sDepth)) < .01;
        } else {
            depth = true;
        }

        boolean pWidth = true;

        // The port width filter applies only to ported rows. Sealed rows pass it whatever is
        // typed.
        if (er instanceof PortedEnclosureRecommendation) {
            PortedEnclosureRecommendation per = (PortedEnclosureRecommendation) er;
            if (sPortWidth != null && !sPortWidth.isEmpty()) {
                pWidth = Math.abs(per.portWidthProperty().getValue() - Double.valueOf(sPortWidth)) < .01;
            } else {
                pWidth = true;
            }
        }

        return (width && height && depth && pWidth);
    }

    /**
     * Displays the information for the enclosure on the right pane
     *
     * @param er EnclosureRecommendation can be ported or sealed
     */
    public void displayEnclosureInfo(EnclosureRecommendation er) {
        // Builds the enclosure and detail lines through setER. Passing null empties the list and
        // resets the quote.
        enclosureInfoListView.setER(er);
    }
    // ------ End of creating sections ------ //

    public BorderPane getCenterPane() {
        //configure centerPane
        BorderPane center = new BorderPane();
       
        // Order matters here: stage, then type, then format. Selecting the type relabels the
        // format buttons and selects Option 1, which already sets selectedFormat to "Single". The
        // format line then causes no change.
        this.toolbarVBox.getChildren().addAll(this.settingsToolBar);
        stageToggleGroup.selectToggle(stage2Toggle);
        typeToggleGroup.selectToggle(portedToggle);
        formatToggleGroup.selectToggle(toggleOption1);
        
        //Wrap the data in a FilteredList
        FilteredList<EnclosureRecommendation> filteredData = new FilteredList<>(data, p -> true);

        // Filter changes and event listeners for each textField
        // ------ 
        //Set the filter Predicate whenever the filter changes.
        portedWidthFilterTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            // A new predicate object is set on every change, which makes the FilteredList test
            // every row again. filterCheck reads all four filter fields each time, so one listener
            // per field is enough to apply all four limits together.
            filteredData.setPredicate(person -> filterCheck(person));
        });
        portedHeightFilterTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            filteredData.setPredicate(person -> filterCheck(person));
        });
        portedDepthFilterTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            filteredData.setPredicate(person -> filterCheck(person));
        });

        portWidthFilterTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            filteredData.setPredicate(person -> filterCheck(person));
        });
        // ------ End of Filter changes and event listeners 
        
        //Sort uses a sortedlist
        SortedList<EnclosureRecommendation> sortedData = new SortedList<>(filteredData);
        // Binding the comparator to the table's comparator lets a click on a column header sort
        // the sorted view without reordering data itself.
        sortedData.comparatorProperty().bind(tableView.comparatorProperty());

        //Set table view items with a filtered and sorted datalist
        tableView.setItems(sortedData);

        //Table columns
        TableColumn width = new TableColumn();
        width.setText("Width");
        // PropertyValueFactory looks for a widthProperty() method, or else getWidth(), on each row
        // object. The other columns work the same way with their own names.
        width.setCellValueFactory(new PropertyValueFactory("width"));

        TableColumn height = new TableColumn();
        height.setText("Height");
        height.setCellValueFactory(new PropertyValueFactory("height"));

        TableColumn depth = new TableColumn();
        depth.setText("Depth");
        depth.setCellValueFactory(new PropertyValueFactory("depth"));

        portWidth.setText("Port Width");
        portWidth.setCellValueFactory(new PropertyValueFactory("portWidth"));

        portLength.setPrefWidth(100);
        portLength.setText("Port Length");
        portLength.setCellValueFactory(new PropertyValueFactory("portLength"));

        TableColumn netVolume = new TableColumn();
        netVolume.setPrefWidth(100);
        netVolume.setText("Net Volume");
        // This column reads the row's "netVolumeP" property, not "netVolume".
        netVolume.setCellValueFactory(new PropertyValueFactory("netVolumeP"));

        TableColumn externalVolume = new TableColumn();
        externalVolume.setPrefWidth(100);
        externalVolume.setText("External Volume");
        externalVolume.setCellValueFactory(new PropertyValueFactory("externalVolume"));

        tunningFrequency.setPrefWidth(100);
        tunningFrequency.setText("FB");
        tunningFrequency.setCellValueFactory(new PropertyValueFactory("tunningFrequency"));

        //Add the columns to the table
        tableView.getColumns().addAll(width, height, depth, portWidth, portLength, externalVolume, netVolume, tunningFrequency);

        //listen for a selection change
        tableView.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            public void changed(ObservableValue observableValue, Object oldValue,
                    Object newValue) {
                // The selection becomes null when the shown rows change, for example when data is
                // cleared. In that case nothing is rebuilt.
                if (tableView.getSelectionModel().getSelectedItem() != null) {
                    EnclosureRecommendation er = (EnclosureRecommendation) tableView.getSelectionModel().getSelectedItem();
                    displayEnclosureInfo(er);
                }
            }
        });

        //set the center pane up
        center.setTop(toolbarVBox);

        // The subwoofer panel sits left of the table area, inside an HBox with 5 px spacing.
        HBox hBox = new HBox(createSubwooferInfoPanel());
        hBox.setSpacing(5);
        center.setLeft(hBox);

        BorderPane bPane = new BorderPane();
        bPane.setPadding(new Insets(0, 0, 0, 5));
        
        Button generateCombinationsButton = new Button("Generate Combinations");
        generateCombinationsButton.setId("shiny-yellow-button");
        generateCombinationsButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent t) {
                // The favorite panel is refreshed before the request is checked, so it updates
                // even if the request is then rejected.
                displayFavorite();
                if(getSubwoofer().validateSubPhysical()){
                    
                    // Both request checks return before anything changes on screen, so a rejected
                    // request leaves the current results in place.
                    if(pnetVTextField.getDouble() < MINIMUM_PORTED_VOLUME){
                        JOptionPane.showMessageDialog(null, "The ported volume requested is below the minimum of " + MINIMUM_PORTED_VOLUME + " ft³");
                        return;
                    }
                    if(frequencyTextField.getDouble() < MINIMUM_PORTED_TUNNING_FREQUENCY){
                        JOptionPane.showMessageDialog(null, "The ported tunning frequency requested is below the minimum of " + MINIMUM_PORTED_TUNNING_FREQUENCY + " hZ.");
                        return;
                    }                    
                    
                    // From here to the last reduceThreadCount, the veil covers the window.
                    veil.setVisible(true);
                    progress.setVisible(true);
                    progressCont.setVisible(true);

                    // Old results go first, so the count shown at the end covers only this run.
                    // The garbage collection request follows once the previous rows are dropped.
                    enclosureInfoListView.clear();
                    data.clear();
                    Runtime.getRuntime().gc();
                    //one helper per width, starting just above the subwoofer size
                    int start = (int) Math.ceil(getSubwoofer().getSize()) + 2;
                    // end is exclusive. For a 12-inch subwoofer, start = ceil(12) + 2 = 14, so a
                    // sealed or single-format ported run starts 27 helpers, for widths 14 to 40.
                    int end = 41;

                    if (selectedType.equalsIgnoreCase("ported")) {
                        if (selectedFormat.toLowerCase().contains("double")) {
                            // Double ported formats search wider boxes. For the same 12-inch
                            // subwoofer, that is 33 helpers, for widths 14 to 46.
                            end = 47;
                        }
                        // Both counters are set before any helper starts, so the first completion
                        // computes its progress against the full count.
                        originalThreadCount = threadCount = end - start;
                        timeS = System.currentTimeMillis();

                        for (int cc = start; cc < end; cc++) {
                            // Each helper gets its own width, cc, and builds its restriction from
                            // the request fields when its task runs. Its results come back through
                            // onSucceeded.
                            PortedHelper h = new PortedHelper(cc, selectedStage);
                            h.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                                @Override
                                public void handle(WorkerStateEvent t) {
                                    // JavaFX runs onSucceeded on the application thread, which
                                    // then calls addData with that helper's list.
                                    addData((ArrayList<EnclosureRecommendation>) t.getSource().getValue());
                                }
                            });

                            h.start();
                        }
                    } else {
                        originalThreadCount = threadCount = end - start;
                        timeS = System.currentTimeMillis();

                        for (int cc = start; cc < end; cc++) {
                            SealedHelper h = new SealedHelper(cc, selectedStage);
                            h.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                                @Override
                                public void handle(WorkerStateEvent t) {
                                    addData((ArrayList<EnclosureRecommendation>) t.getSource().getValue());
                                }
                            });

                            h.start();
                        }
                    }
                }
                else{
                    // Any subwoofer that fails validateSubPhysical stops the run here, before the
                    // veil is shown.
                    JOptionPane.showMessageDialog(null, "The subwoofer physical parameters are invalid.");
                }
            }
        });

        ToolBar toolBar = new ToolBar(generateCombinationsButton);
        toolBar.setId("dark");
        VBox vBox1 = new VBox(portedRestrictionToolBar, toolBar);
        bPane.setTop(vBox1);

        tableView.setPrefHeight(500);
        VBox vBox = new VBox(tableView, createPortedFilterToolBar());
        bPane.setCenter(vBox);
        center.setCenter(bPane);

        //Generated enclosure options
        Button makeEnclosureButton = new Button("Make Enclosure");
        makeEnclosureButton.setId("shiny-yellow-button");
        makeEnclosureButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent t) {
                // Saves the DXF parts of the enclosure built from the selected row. If nothing is
                // shown, saveEnclosureParts reports a failure after a folder is chosen.
                saveEnclosureParts(enclosureInfoListView.getEnclosure());
            }
        });

        Button ebayQuoteButton = new Button("Ebay Quote");
        ebayQuoteButton.setId("shiny-yellow-button");
        ebayQuoteButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent t) {
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                Clipboard clipboard = toolkit.getSystemClipboard();
                // The quote text is the one setER built: a heading, the detail lines up to the
                // eBay price, and a closing shipping sentence.
                StringSelection strSel = new StringSelection(enclosureInfoListView.getQuote());
                clipboard.setContents(strSel, null);
                JOptionPane.showMessageDialog(null, "The ebay quote has been copied to the clipboard.");
            }
        });

        //Generate a HTML description only, to be used by ebay
        Button ebayListing = new Button("Ebay Listing");
        ebayListing.setId("shiny-yellow-button");
        ebayListing.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent t) {
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                Clipboard clipboard = toolkit.getSystemClipboard();
                Enclosure enclosure = enclosureInfoListView.getEnclosure();
                // The HTML description comes from the shown enclosure's
                // generateEbayHTMLDescription and is copied to the system clipboard through AWT.
                StringSelection strSel = new StringSelection(enclosure.generateEbayHTMLDescription());
                clipboard.setContents(strSel, null);
                JOptionPane.showMessageDialog(null, "The ebay listing description has been copied to the clipboard.");
            }
        });

        //Save the selected enclosure as a favorite in the database
        Button designateFavoriteButton = new Button("Designate Favorite");
        designateFavoriteButton.setId("shiny-yellow-button");
        designateFavoriteButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent t) {
                // The kind of the shown enclosure picks the branch. With no enclosure shown,
                // nothing is done.
                if (enclosureInfoListView.getEnclosure() instanceof BOOMPortedEnclosure) {
                    BOOMPortedEnclosure enclosure = (BOOMPortedEnclosure) enclosureInfoListView.getEnclosure();
                    ArrayList<EnclosureRecommendation> pers = new ArrayList<>();
                    pers.add(enclosure.getRecommendationUsed());
                    // Stores the one shown recommendation under its own stage and format, then
                    // refreshes the favorite panel.
                    boolean saved = saveFavoriteER(getSubwoofer(), pers);
                    if(saved){
                        displayFavorite();
                        JOptionPane.showMessageDialog(null, "Enclosure saved as favorite.");                        
                    }
                    else{
                        JOptionPane.showMessageDialog(null, "Enclosure could not be saved into the database as a favorite.");                        
                    }
                } else if (enclosureInfoListView.getEnclosure() instanceof BOOMSealedEnclosure) {
                    BOOMSealedEnclosure enclosure = (BOOMSealedEnclosure) enclosureInfoListView.getEnclosure();
                    ArrayList<EnclosureRecommendation> sers = new ArrayList<>();
                    sers.add(enclosure.getRecommendationUsed());
                    boolean saved = saveFavoriteER(getSubwoofer(), sers);
                    if(saved){
                        displayFavorite();
                        JOptionPane.showMessageDialog(null, "Enclosure saved as favorite.");                        
                    }
                    else{
                        JOptionPane.showMessageDialog(null, "Enclosure could not be saved into the database as a favorite.");                        
                    }
                }
            }
        });

        //Save a matching combination for all stages as favorites
        Button designateAllStagesFavoriteButton = new Button("Designate All Stages Favorite");
        designateAllStagesFavoriteButton.setId("shiny-yellow-button");
        designateAllStagesFavoriteButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent t) {
                if (enclosureInfoListView.getEnclosure() instanceof BOOMPortedEnclosure) {
                    // A stage 1, 2 and 3 recommendation with the same width and height is looked
                    // for. null means at least one stage has no fit.
                    ArrayList<EnclosureRecommendation> pers = findStagePERCombination((PortedEnclosureRecommendation) enclosureInfoListView.getEnclosure().getRecommendationUsed());

                    if (pers != null) {
                        boolean saved = saveFavoriteER(getSubwoofer(), pers);
                        if(saved){
                            displayFavorite();
                            JOptionPane.showMessageDialog(null, "Enclosures saved as favorite.");                        
                        }
                        else{
                            JOptionPane.showMessageDialog(null, "Enclosures could not be saved into the database as a favorite.");                        
                        }
                    } else {
                        JOptionPane.showMessageDialog(null, "No combination found for all stages.");
                    }
                } else if (enclosureInfoListView.getEnclosure() instanceof BOOMSealedEnclosure) {
                    // The sealed search takes the subwoofer explicitly, while the ported search
                    // calls getSubwoofer itself.
                    ArrayList<EnclosureRecommendation> pers = findStageSERCombination(getSubwoofer(), (SealedEnclosureRecommendation) enclosureInfoListView.getEnclosure().getRecommendationUsed());
                    if (pers != null) {
                        boolean saved = saveFavoriteER(getSubwoofer(), pers);
                        if(saved){
                            displayFavorite();
                            JOptionPane.showMessageDialog(null, "Enclosures saved as favorite.");                        
                        }
                        else{
                            JOptionPane.showMessageDialog(null, "Enclosures could not be saved into the database as a favorite.");                        
                        }
                    } else {
                        JOptionPane.showMessageDialog(null, "No combination found for all stages.");
                    }
                }
            }
        });

        // All five buttons act on enclosureInfoListView's current enclosure.
        ToolBar toolBar2 = new ToolBar(makeEnclosureButton,ebayQuoteButton,ebayListing,designateFavoriteButton,designateAllStagesFavoriteButton);
        toolBar2.setId("dark");
        enclosureInfoPane.setBottom(toolBar2);

        Button bSpacer = new Button("");
        bSpacer.setId("shiny-yellow-button");
        bSpacer.setVisible(false);
        Text productInfoTitle = new Text("Product Info:");
        productInfoTitle.setFill(Color.WHITE);
        productInfoTitle.setEffect(new Lighting());
        productInfoTitle.setFont(Font.font(Font.getDefault().getFamily(), FontWeight.BOLD, 28));
        ToolBar toolBar3 = new ToolBar(productInfoTitle);
        toolBar3.setId("dark");

        Text favoriteInfoTitle = new Text("Favorite Info:");
        favoriteInfoTitle.setFill(Color.WHITE);
        favoriteInfoTitle.setEffect(new Lighting());
        favoriteInfoTitle.setFont(Font.font(Font.getDefault().getFamily(), FontWeight.BOLD, 28));
        ToolBar toolBar4 = new ToolBar(favoriteInfoTitle);        
        toolBar4.setId("dark");
        
        VBox vBox4 = new VBox(toolBar3, enclosureInfoListView);
        VBox vBox5 = new VBox(toolBar4, favoriteEnclosureInfoListView);
        // The selected enclosure's details sit left, and the stored favorite's details sit right.
        HBox hBox1 = new HBox(vBox4, vBox5);
        enclosureInfoPane.setCenter(hBox1);

        // The detail pane goes under the table and filter bar in the same column.
        vBox.getChildren().add(enclosureInfoPane);
        // Starts the detail list empty, with the "no enclosure selected" quote, so the quote
        // button has text before any row is chosen.
        displayEnclosureInfo(null);
        return center;
    }
        
    private void generateSealedFavoritesForAllSubs() {
        try {
            // The database is Data.accdb in the working directory, opened through the ucanaccess
            // JDBC URL. Every database method in this class builds the same path.
            String dBPath = System.getProperty("user.dir") + "/Data.accdb";
            Connection conn = DriverManager.getConnection("jdbc:ucanaccess://" + dBPath);
            Statement s = conn.createStatement();
            // Only subwoofers with a positive sealed volume get sealed favorites.
            String query = "SELECT Model FROM Subwoofer WHERE SealedVolume > 0";
            ResultSet rs = s.executeQuery(query);
            int success = 0;
            int failed = 0;
            while (rs.next()) {
                // Counts the Single-format sealed favorites already stored for this model.
                // SubwooferID holds model text, as saveFavoriteER writes it.
                query = "SELECT Count(Format) AS CountOfFormat "+                        
                        "FROM Sealed " +
                        "WHERE SubwooferID = ? "+
                        "AND Format = \"Single\" "+
                        "GROUP BY Format;" ;
                PreparedStatement countStatement = conn.prepareStatement(query);
                countStatement.setString(1, rs.getString(1));
                ResultSet rs1 = countStatement.executeQuery();
                if(rs1.next()){
                    // A count of 3 means stages 1 to 3 are already stored, so the model is
                    // skipped. No row, or a smaller count, goes on to the search.
                    if(rs1.getInt(1) == 3) continue;
                }
                
                String model = rs.getString(1);                
                
                // Models that are not in the tree, and subwoofers with no positive displacement,
                // are skipped without counting as a failure.
                Subwoofer sub = findSubInTree(model, treeView.getRoot());
                
                if(sub == null) continue;
                if(sub.getDisplacement() <= 0) continue;
                // The search starts from a box taller than the subwoofer, with width larger than
                // height by this ratio. Each pass lowers both values before using them.
                double ratio = 1.3;
                double heightComp = 3.5;
                boolean done = false;                
                while (!done) {
                    // done is computed from the values before they are lowered, so the loop makes
                    // one more pass once the ratio is below 1.05 and heightComp is below 2.
                    done = (ratio < 1.05) && (heightComp < 2);
                    ratio = ratio - 0.05;
                    heightComp = heightComp - .5;
                    // For a 12-inch subwoofer, the first pass uses heightComp 3.0 and ratio 1.25:
                    // height = ceil(15.0) = 15 and width = ceil(18.75) = 19. The second pass gives
                    // height ceil(14.5) = 15 and width ceil(18.0) = 18.
                    double height = Math.ceil(sub.getSize() + heightComp);
                    double width = Math.ceil(height * ratio);
                    
                    // Width and height are locked, and the depth of 24 is left free. The target is
                    // the subwoofer's sealed net volume with a 0.05 tolerance, in the "Sealed"
                    // format.
                    SealedRestriction sr = new SealedRestriction(new Dimensions(width, height, 24.0),
                            new DimensionLock(true, true, false),
                            sub.getSealedNetVolume(), 0.05, "Sealed", "carpet");
                        
                    try {
                        // A stage 3 generator tests the candidate box. Its first result seeds
                        // findStageSERCombination, which runs stages 1 to 3 again with that
                        // result's width and height.
                        BOOMSealedEnclosure thndr = new BOOMSealedEnclosure(sub, mdf100, mdf100, mdf25, .03125, null);
                        ArrayList<SealedEnclosureRecommendation> sers = thndr.generateR(sr, 3, 0);
                        if (!sers.isEmpty()) {
                            SealedEnclosureRecommendation ser = sers.get(0);
                            ArrayList<EnclosureRecommendation> sersComb = findStageSERCombination(sub, ser);
                            if (sersComb != null) {
                                boolean saved = saveFavoriteER(sub, sersComb);
                                if (saved) {
                                    System.out.println(model + " - Enclosures saved as favorite.");
                                    success++;
                                    // The first combination that saves ends the search for this
                                    // model.
                                    break;
                                } else {
                                    System.out.println(model + " - Enclosures could not be saved into the database as a favorite.");                                
                                }
                            } 
                        }
                    } catch (Exception ex) {
                        Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    // A failure is counted only when the final pass ends without a save.
                    if (done) {
                        failed++;
                        System.out.println(model + " - No combination found for all stages.");                        
                    }
                }

                
            }
            // The summary dialog appears only if the whole loop finishes. An SQLException jumps to
            // the catch below, and no dialog is shown.
            JOptionPane.showMessageDialog(null, 
                    "Success = " + success +"\n"+
                    "Failed = " + failed);
        } catch (SQLException ex) {
            System.out.println(ex);
        }
    }
       
    private String getPartsSavePath() {
        DirectoryChooser chooser = new DirectoryChooser();
        chooser.setTitle("Enclosure Parts Save");
        // Returns null when the dialog is cancelled, and the caller then does nothing.
        File selectedDirectory = chooser.showDialog(primaryStage);
        if (selectedDirectory != null) {
            return selectedDirectory.getAbsolutePath();
        }
        return null;
    }
    
    public void printEnclosure(Enclosure enclosure, String path) throws Exception{
        // Layout is path/<QR file name with underscores turned to spaces>/<material>
        // PARTS/<part>.dxf. Parts whose name contains "shipping" go under a SHIPPING subfolder.
        // Missing folders are created.
        path = path+"/"+enclosure.getQRCodeFileName().replace("_", " ")+"/";
        File dir = new File(path);
        if(!dir.exists()) dir.mkdirs();
        // Each part goes to its own .dxf file under its material's folder. Parts with the same
        // name and material overwrite each other.
        for(Part p: enclosure.getParts()){
            String material = p.getMaterial().getName()+" PARTS/";
            if(p.getName().toLowerCase().contains("shipping")){
                material = "SHIPPING/"+p.getMaterial().getName()+" PARTS/";
            }
            dir = new File(path+material);
            if(!dir.exists()) dir.mkdirs();
            String fileName = material+p.getName()+".dxf";
            // PrintWriter creates the file, or truncates an existing one, before writing the
            // part's DXF text.
            PrintWriter out = new PrintWriter(path + fileName);
            out.print(p.getDXFInfo());
            out.close();
        }
    }
    
    private void saveEnclosureParts(Enclosure enclosure){
        String path = getPartsSavePath();
        try{
            // A cancelled folder choice skips saving silently. Any exception, including one from a
            // null enclosure, shows the exception and then a generic failure message.
            if(path != null){
                printEnclosure(enclosure, path);
                JOptionPane.showMessageDialog(null, "The stage " + enclosure.getStage() + " parts has been saved.");
            }
        }
        catch(Exception ex){
            JOptionPane.showMessageDialog(null, ex);
            JOptionPane.showMessageDialog(null, "Something went wrong while trying to save.");
        }
    }
    
    //Clear all enclosure data, good for when changing sub or critical parameters
    public void clear() {
        // Empties both detail lists and the master list, which also empties the table, since the
        // table shows a view of data.
        this.enclosureInfoListView.clear();
        this.favoriteEnclosureInfoListView.clear();
        data.clear();
    }
    
    public void setSubwooferLabelInfo(Subwoofer subwoofer){
        this.subwooferBrand.setText(subwoofer.getBrand());        
        this.subwooferTitle.setText(subwoofer.getModel());        
    }

    public void displaySubInfo(Subwoofer subwoofer) {
        // Results are cleared even when the subwoofer is null.
        clear();
        if (subwoofer == null) {
            return;
        }
        
        // Held true across all the setText calls, so the listeners only clear results and skip the
        // rebuild and tree search. It is reset at the end of the method.
        displayingSubInfo = true;
            
        setSubwooferLabelInfo(subwoofer);        
        sizeTextField.setText(String.valueOf(subwoofer.getSize()));
        mountingDiameterTextField.setText(String.valueOf(subwoofer.getMountingDiameter()));
        mountingDepthTextField.setText(String.valueOf(subwoofer.getMountingDepth()));        
        displacementTextField.setText(String.valueOf(subwoofer.getDisplacement()));
        sealedVolumeTextField.setText(String.valueOf(subwoofer.getSealedNetVolume()));
        // FC is not read from the catalog, so this field gets the text "no DB".
        fcTextField.setText("no DB");
        portedVolumeTextField.setText(String.valueOf(subwoofer.getPortedNetVolume()));
        portAreaTextField.setText(String.valueOf(subwoofer.getPortedArea()));
        tunningFrequencyTextField.setText(String.valueOf(subwoofer.getTuningFrequency()));
        
        // The net volume request follows the subwoofer's ported or sealed volume, depending on the
        // type selected now. The frequency request takes the tuning frequency in both cases.
        if(selectedType.toLowerCase().equalsIgnoreCase("ported")){
            pnetVTextField.setText(String.valueOf(subwoofer.getPortedNetVolume()));
        }
        else{
            pnetVTextField.setText(String.valueOf(subwoofer.getSealedNetVolume()));
        }
        frequencyTextField.setText(String.valueOf(subwoofer.getTuningFrequency()));
        
        displayingSubInfo = false;
    }

    public BorderPane getLeftPane() {
        
        // ------ START treeview ------ //
        BorderPane left = new BorderPane();
        
        treeView.setId("page-tree");
        treeView.setShowRoot(true);            
        treeView.setRoot(loadSubwoofers());

        // This reacts to every click, so clicking the already selected subwoofer fills its fields
        // again. Brand and serie nodes hold Strings and are ignored.
        treeView.setOnMouseClicked(new EventHandler<MouseEvent>() {
              @Override
              public void handle(MouseEvent t) {
                    TreeItem<Object> item = (TreeItem<Object>) treeView.getSelectionModel().getSelectedItem();
                    if(item != null && item.getValue() instanceof Subwoofer){                                                
                        selectedSubwoofer = (Subwoofer) item.getValue();
                        displaySubInfo(selectedSubwoofer);
                        displayFavorite();
                    }
              }
        });        
        
        left.setLeft(treeView);
        // ------ END treeview ------ //
        
        return left;
    }

    private void mouseDragDropped(final DragEvent e) { 
        Dragboard db = e.getDragboard();
        // The dragboard URL string is passed on unchanged, and readQRCode opens it as a URL.
        final String path = db.getUrl();
        // The work is queued with Platform.runLater, so this handler marks the drop complete and
        // consumes it before the image is read and the dialogs open.
        Platform.runLater(new Runnable() {
            public void run() {
                System.out.println(path);
                String qrCode = readQRCode(path);
                
                if(qrCode != null){
                    int answer = JOptionPane.showConfirmDialog(null, qrCode+"\n\nImport this enclosure?", "QR Code - Accepted", JOptionPane.YES_NO_OPTION);
                    if(answer == JOptionPane.YES_OPTION){
                        // The QR text is comma separated. Ten fields mean a ported enclosure:
                        // model, stage, type, format, width, height, depth, port width, net
                        // volume, Fb. Eight fields mean sealed: the same without port width and
                        // Fb. Any other count is ignored without a message.
                        String[] fields = qrCode.split(",");
                        if(fields.length == 10){
                        
                            String model = fields[0];                                
                            int stage = Integer.valueOf(fields[1]);
                            String type = fields[2];                                
                            String format = fields[3];                                                                
                            double width = Double.valueOf(fields[4]);
                            double height = Double.valueOf(fields[5]);
                            double depth = Double.valueOf(fields[6]);
                            double portWidth = Double.valueOf(fields[7]);                        
                            double netVolume = Double.valueOf(fields[8]);                        
                            double fb = Double.valueOf(fields[9]);

                            // The restriction values match the ones getPortedEnclosuresForInsert
                            // uses: all three dimensions locked, volume tolerance 0.1, frequency
                            // tolerance 1 and "carpet". A QR code therefore rebuilds the same
                            // enclosure as its database row would.
                            PortedRestriction pr = new PortedRestriction(new Dimensions(width, height, depth),
                                    new DimensionLock(true,true,true), netVolume, 0.1,
                                    fb, 1, portWidth, format, "carpet");

                            // sub is null when the model is not in the tree, and makeEnclosure
                            // receives that null.
                            Subwoofer sub = findSubInTree(model, treeView.getRoot());
                            Enclosure encl = makeEnclosure(stage, pr, sub);
                            saveEnclosureParts(encl);
                        }
                        else if(fields.length == 8){
                        
                            String model = fields[0];                                
                            int stage = Integer.valueOf(fields[1]);
                            String type = fields[2];                                
                            String format = fields[3];                                                                
                            double width = Double.valueOf(fields[4]);
                            double height = Double.valueOf(fields[5]);
                            double depth = Double.valueOf(fields[6]);                        
                            double netVolume = Double.valueOf(fields[7]);                        

                            // The sealed form uses the same locked dimensions and 0.1 tolerance as
                            // the sealed listing queries.
                            SealedRestriction sr = new SealedRestriction(new Dimensions(width, height, depth),
                                    new DimensionLock(true,true,true), netVolume, 0.1,
                                    format, "carpet");

                            Subwoofer sub = findSubInTree(model, treeView.getRoot());
                            Enclosure encl = makeEnclosure(stage, sr, sub);
                            saveEnclosureParts(encl);
                        }
                    
                    }
                }
                else{
                    JOptionPane.showMessageDialog(null, "There seems be be a problem with the image, it might not be a QR Code.", "QR Code - Rejected", JOptionPane.ERROR_MESSAGE);                    
                }
            }
        });
        
        // The drop is reported complete before the queued QR work runs.
        e.setDropCompleted(true);
        e.consume();
    }
    
    public static String readQRCode(String fileName) {
                
        File file = new File(fileName);
        BufferedImage image = null;
        BinaryBitmap bitmap = null;
        Result result = null;
    
        try {
          // The argument is opened as a URL, so a path without a scheme throws
          // MalformedURLException. That is an IOException, which is caught and printed, and bitmap
          // stays null.
          image = ImageIO.read(new URL(fileName));
          // ImageIO gives null for a file it cannot decode.
          if (image == null) return null;
          // Reads every pixel as packed ARGB, row by row, into one array of width × height ints.
          int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
          RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
          // HybridBinarizer turns the luminance values into black and white bits, which
          // QRCodeReader needs.
          bitmap = new BinaryBitmap(new HybridBinarizer(source));
        } catch (IOException e) {
          e.printStackTrace();
        }
    
        
        if(bitmap == null) return null;
        QRCodeReader reader = new QRCodeReader();
        try {
          // A missing, damaged or unreadable code throws one of the three exceptions below. Each
          // is printed, and the method returns null.
          result = reader.decode(bitmap);
          return result.getText();
        } catch (NotFoundException e) {
          e.printStackTrace();
        } catch (ChecksumException e) {
          e.printStackTrace();
        } catch (FormatException e) {
          e.printStackTrace();
        }
        
        return null;
    }
    
    public static void writeQRCode(String data, String path){                
        QRCodeWriter writer = new QRCodeWriter();
        int width = 256;
        int height = 256;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // White packs 255 into the red, green and blue bytes, giving 0xFFFFFF. Black is 0.
        int white = 255<<16 | 255<<8 | 255;
        int black = 0;
        
        try {
            // Encodes the text into a 256 by 256 module matrix. Each set bit is painted black and
            // each clear bit white.
            BitMatrix bitMatrix = writer.encode(data, BarcodeFormat.QR_CODE, width, height);            
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    image.setRGB(i, j, bitMatrix.get(i, j) ? black : white);
                }
            }
            try {
                // Writes a JPEG to the given path. Write failures and encoding failures are
                // printed, and no file is written.
                ImageIO.write(image, "jpg", new File(path));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (WriterException e1) {
            e1.printStackTrace();
        }
    }    
    
    private void mouseDragOver(DragEvent e){ 
        Dragboard db = e.getDragboard();
                
        // Only URLs ending in .png, .jpeg or .jpg, in any letter case, are accepted for a copy
        // drop. Anything else is consumed without accepting a transfer mode.
        boolean isAccepted = db.getUrl() != null && (db.getUrl().toLowerCase().endsWith(".png") ||
                db.getUrl().toLowerCase().endsWith(".jpeg") ||
                db.getUrl().toLowerCase().endsWith(".jpg"));        
        if (isAccepted) {            
            e.acceptTransferModes(TransferMode.COPY);
        } else {
            e.consume();
        }
    }

    public static void main(String[] args) {
        // launch creates the Application instance and calls start on the JavaFX application
        // thread.
        launch(args);
    }

    //Save a favorite stage enclosure to the database
    public boolean saveFavoriteER(Subwoofer sub, ArrayList<EnclosureRecommendation> ers) {
        // A null or empty list counts as success and opens no connection.
        if(ers == null || ers.isEmpty()) return true;
        
        String dBPath = System.getProperty("user.dir") + "/Data.accdb";
        // try-with-resources closes the connection however the method ends.
        try (Connection conn = DriverManager.getConnection("jdbc:ucanaccess://" + dBPath)) {
            Statement s = conn.createStatement();
            
            // The first element decides the table, and every element is cast to that kind. A list
            // must therefore hold only ported or only sealed recommendations.
            if(ers.get(0) instanceof PortedEnclosureRecommendation){            
                for(EnclosureRecommendation er : ers){
                    PortedEnclosureRecommendation per = (PortedEnclosureRecommendation) er;                                        
                    // SubwooferID stores the model in upper case, and the favorite queries search
                    // with getModel().toUpperCase() to match.
                    String model = sub.getModel().toUpperCase();
                    int stage = per.getStage();
                    String format = per.getFormat();

                    if (!model.equalsIgnoreCase("unknown")) {
                        String query = "SELECT * FROM Ported WHERE Stage = ? AND Format = ? AND SubwooferID = ?";
                        PreparedStatement select = conn.prepareStatement(query);
                        select.setInt(1, stage);
                        select.setString(2, format);
                        select.setString(3, model);
                        ResultSet rs = select.executeQuery();
                        // An existing row for this stage, format and model is updated in place.
                        // Otherwise a new row is inserted, so each combination keeps at most one
                        // favorite through this method.
                        if (rs.next()) {
                            query = "UPDATE Ported "
                                    + "SET Width = ?"
                                    + ", Height = ?"
                                    + ", Depth = ?"
                                    + ", PortWidth = ?"
                                    + ", NetVolume = ?"
                                    + ", Fb = ?"
                                    + " WHERE Stage = ?"
                                    + " AND Format = ? AND SubwooferID = ?";
                            PreparedStatement update = conn.prepareStatement(query);
                            update.setDouble(1, per.getDimension().getWidth());
                            update.setDouble(2, per.getDimension().getHeight());
                            update.setDouble(3, per.getDimension().getDepth());
                            update.setDouble(4, per.getPort().getDimension().getWidth());
                            update.setDouble(5, per.getNetVolume());
                            update.setDouble(6, per.getTunningFrequency());
                            update.setString(7, String.valueOf(stage));
                            update.setString(8, format);
                            update.setString(9, model);
                            update.execute();
                        } else {
                            query = "INSERT INTO Ported(Stage, Format, SubwooferID, Width, Height, Depth, PortWidth, NetVolume, FB) "
                                    + "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";
                            PreparedStatement insert = conn.prepareStatement(query);
                            insert.setInt(1, stage);
                            insert.setString(2, format);
                            insert.setString(3, model);
                            insert.setDouble(4, per.getDimension().getWidth());
                            insert.setDouble(5, per.getDimension().getHeight());
                            insert.setDouble(6, per.getDimension().getDepth());
                            insert.setDouble(7, per.getPort().getDimension().getWidth());
                            insert.setDouble(8, per.getNetVolume());
                            insert.setDouble(9, per.getTunningFrequency());
                            insert.execute();
                        }
                    }
                }
            }
            else{
                for(EnclosureRecommendation er : ers){
                    SealedEnclosureRecommendation ser = (SealedEnclosureRecommendation) er;
                    String model = sub.getModel().toUpperCase();
                    int stage = ser.getStage();
                    String format = ser.getFormat();

                    if (!model.equalsIgnoreCase("unknown")) {
                        String query = "SELECT * FROM Sealed WHERE Stage = ? AND Format = ? AND SubwooferID = ?";
                        PreparedStatement select = conn.prepareStatement(query);
                        select.setInt(1, stage);
                        select.setString(2, format);
                        select.setString(3, model);
                        ResultSet rs = select.executeQuery();
                        if (rs.next()) {
                            query = "UPDATE Sealed "
                                    + "SET Width = ?"
                                    + ", Height = ?"
                                    + ", Depth = ?"
                                    + ", NetVolume = ?"
                                    + " WHERE Stage = ?"
                                    + " AND Format = ? AND SubwooferID = ?";
                            PreparedStatement update = conn.prepareStatement(query);
                            update.setDouble(1, ser.getDimension().getWidth());
                            update.setDouble(2, ser.getDimension().getHeight());
                            update.setDouble(3, ser.getDimension().getDepth());
                            update.setDouble(4, ser.getNetVolume());
                            update.setString(5, String.valueOf(stage));
                            update.setString(6, format);
                            update.setString(7, model);
                            update.execute();
                        } else {
                            query = "INSERT INTO Sealed(Stage, Format, SubwooferID, Width, Height, Depth, NetVolume) "
                                    + "VALUES(?, ?, ?, ?, ?, ?, ?)";
                            PreparedStatement insert = conn.prepareStatement(query);
                            insert.setInt(1, stage);
                            insert.setString(2, format);
                            insert.setString(3, model);
                            insert.setDouble(4, ser.getDimension().getWidth());
                            insert.setDouble(5, ser.getDimension().getHeight());
                            insert.setDouble(6, ser.getDimension().getDepth());
                            insert.setDouble(7, ser.getNetVolume());
                            insert.execute();
                        }
                    }
                }
            }
            // true means every row was written, or skipped for an "unknown" model. Any
            // SQLException returns false.
            return true;
        } catch (SQLException ex) {
            System.out.println(ex);
            return false;
        }
    }

    // -------------------Find stage combination---------------------//
    public ArrayList<EnclosureRecommendation> findStagePERCombination(PortedEnclosureRecommendation per) {
        // Width and height are copied and locked, and depth starts at 24 and is left free. Volume
        // tolerance is 0.05, frequency tolerance 0.25, the port width is kept, and the format
        // comes from selectedFormat.
        PortedRestriction pr = new PortedRestriction(new Dimensions(per.getDimension().getWidth(), per.getDimension().getHeight(), 24.0),
                new DimensionLock(true,true,false), per.getNetVolume(), 0.05,
                per.getTunningFrequency(), 0.25, per.getPort().getWidth(), selectedFormat, "carpet");        
       
        ArrayList<EnclosureRecommendation> ret = null;
        try {
            BOOMPortedEnclosure boom = new BOOMPortedEnclosure(getSubwoofer(), mdf75, mdf75, mdf25, .015625, null);
            Stage2PortedEnclosure pro = new Stage2PortedEnclosure(getSubwoofer(), mdf75, mdf75, mdf25, .015625, null);
            THNDRPortedEnclosure thndr = new THNDRPortedEnclosure(getSubwoofer(), mdf75, mdf100, mdf25, .015625, null);
            // Stages 1, 2 and 3 are generated with the same restriction, and the first result of
            // each becomes the combination.
            ArrayList<PortedEnclosureRecommendation> pers1 = boom.generateR(pr, 1, 0);
            ArrayList<PortedEnclosureRecommendation> pers2 = pro.generateR(pr, 2, 0);
            ArrayList<PortedEnclosureRecommendation> pers3 = thndr.generateR(pr, 3, 0);

            // A combination is returned only when all three stages produced a result. Otherwise,
            // or on an exception, null is returned.
            if (pers1.size() > 0 && pers2.size() > 0 && pers3.size() > 0) {
                ret = new ArrayList<>();
                ret.add(pers1.get(0));
                ret.add(pers2.get(0));
                ret.add(pers3.get(0));
            }
        } catch (Exception ex) {
            Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
        }
        return ret;
    }
    
    public ArrayList<EnclosureRecommendation> findStageSERCombination(Subwoofer sub, SealedEnclosureRecommendation per) {
        // The same shape as the ported search, without frequency or port values. The sealed
        // materials differ by stage, with mdf100 for stage 3.
        SealedRestriction sr = new SealedRestriction(new Dimensions(per.getDimension().getWidth(),per.getDimension().getHeight(),24.0),
                new DimensionLock(true,true,false), per.getNetVolume(), 0.05,
                selectedFormat, "carpet");
        
        ArrayList<EnclosureRecommendation> ret = null;
        try {
            BOOMSealedEnclosure boom = new BOOMSealedEnclosure(sub, mdf75, mdf75, mdf25, .015625, null);
            PROSealedEnclosure pro = new PROSealedEnclosure(sub, mdf75, mdf75, mdf25, .015625, null);
            THNDRSealedEnclosure thndr = new THNDRSealedEnclosure(sub, mdf100, mdf100, mdf25, .015625, null);
            ArrayList<SealedEnclosureRecommendation> pers1 = boom.generateR(sr, 1, 0);
            ArrayList<SealedEnclosureRecommendation> pers2 = pro.generateR(sr, 2, 0);
            ArrayList<SealedEnclosureRecommendation> pers3 = thndr.generateR(sr, 3, 0);

            if (pers1.size() > 0 && pers2.size() > 0 && pers3.size() > 0) {
                ret = new ArrayList<>();
                ret.add(pers1.get(0));
                ret.add(pers2.get(0));
                ret.add(pers3.get(0));
            }
        } catch (Exception ex) {
            Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
        }
        return ret;
    }
    
    public void makeEbayInsertFile(){
        // Ported listings come first in the CSV, then sealed ones.
        ArrayList<Enclosure> enclosures = getPortedEnclosuresForInsert();
        ArrayList<Enclosure> sealedEnclosures = getSealedEnclosuresForInsert();
        if(sealedEnclosures != null) enclosures.addAll(sealedEnclosures);
        
        // The first CSV line is the header that every row from generateInsertEbayFX follows.
        String outputInfo = "*Action(SiteID=US|Country=US|Currency=USD|Version=941),*Category,Category2,*Title,*Description,"
                + "UPC,C:Brand,C:MPN,*ConditionID,PicURL,*Quantity,*Format,*StartPrice,*Duration,ImmediatePayRequired,Location,"
                + "ShipFromZipCode,GalleryType,PayPalAccepted,ShippingProfileName,ReturnProfileName,PaymentProfileName,"
                + "PackageDepth,PackageLength,PackageWidth,WeightMajor,WeightMinor\n";        
        
        for(Enclosure encl : enclosures){                        
            outputInfo += encl.generateInsertEbayFX(profiters, ebay, paypal) + "\n";
            
            // QR images go to qrcodes under the working directory, named after the enclosure. For
            // new listings they are always written again.
            String path = System.getProperty("user.dir")+"/qrcodes/"+encl.getQRCodeFileName()+".jpg";
            
            writeQRCode(encl.getQRCodeData(), path);
        }
        
        
        final FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = 
        new FileChooser.ExtensionFilter("CSV files (*.csv)", "*.csv");
        fileChooser.getExtensionFilters().add(extFilter);
        // The QR images are already written before this dialog opens, so cancelling it leaves the
        // images in place but writes no CSV.
        File file = fileChooser.showSaveDialog(primaryStage);
        if (file != null) {
            BufferedWriter output = null;
            try {
                output = new BufferedWriter(new FileWriter(file));
                output.write(outputInfo);
                JOptionPane.showMessageDialog(null, "eBay insert file has been saved.\n"+enclosures.size()+" new listings were created.");
                
            } catch ( IOException e ) {
                e.printStackTrace();
            } finally {
                if ( output != null ) {
                try {
                        output.close();
                    } catch (IOException ex) {
                        Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }                
            }
        }
    }
        
    public void makeEbayUpdateFile(){
        ArrayList<Enclosure> enclosures = getPortedEnclosuresForUpdate();
        // Ported and sealed listings are combined as in the insert file.
        ArrayList<Enclosure> sealedEnclosures = getSealedEnclosuresForUpdate();
        if(sealedEnclosures != null) enclosures.addAll(sealedEnclosures);
        
        String outputInfo = "Action,ItemID,C:Brand,C:MPN,Category,Category2,Duration,Price,Quantity,Title,Description,PayPalEmailAddress,"
                + "ShippingType,ShipFromZipCode,PackageType,PackageDepth,PackageLength,PackageWidth,WeightMajor,WeightMinor,PicURL\n";        
        
        
        for(Enclosure encl : enclosures){                        
            outputInfo += encl.generateUpdateEbayFX(profiters, ebay, paypal) + "\n";
            
            String path = System.getProperty("user.dir")+"/qrcodes/"+encl.getQRCodeFileName()+".jpg";
            
            File f = new File(path);
            // For updates, an existing QR image is kept and only a missing one is written.
            if(!f.exists()) writeQRCode(encl.getQRCodeData(),path);            
        }
        
        final FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = 
        new FileChooser.ExtensionFilter("CSV files (*.csv)", "*.csv");
        fileChooser.getExtensionFilters().add(extFilter);
        File file = fileChooser.showSaveDialog(primaryStage);
        if (file != null) {
            BufferedWriter output = null;
            try {
                output = new BufferedWriter(new FileWriter(file));
                output.write(outputInfo);
                JOptionPane.showMessageDialog(null, "eBay update file has been saved.\n"+
                        enclosures.size()+" listings were updated.");
                
            } catch ( IOException e ) {
                e.printStackTrace();
            } finally {
                if ( output != null ) {
                try {
                        output.close();
                    } catch (IOException ex) {
                        Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }                
            }
        }
    }
    
    public ArrayList<Enclosure> getSealedEnclosuresForInsert(){
        ArrayList<Enclosure> ret = new ArrayList<>();
        try {            
            String dBPath = System.getProperty("user.dir") + "/Data.accdb";
            Connection conn = DriverManager.getConnection("jdbc:ucanaccess://" + dBPath);
            Statement s = conn.createStatement();
            
            // Rows with a null or empty item number are the ones not yet listed. The update query
            // takes the rest.
            String query = "SELECT Width, Height, Depth, NetVolume, EbayItemNumber, Stage, Format, SubwooferID "+
                           "FROM Sealed "+
                           "WHERE EbayItemNumber IS NULL OR EbayItemNumber = \"\"";
            
            ResultSet rs = s.executeQuery(query);
            while (rs.next()) {
                double width = rs.getDouble(1);
                double height = rs.getDouble(2);
                double depth = rs.getDouble(3);
                double netVolume = rs.getDouble(4);
                String ebayItemNumber = rs.getString(5);
                // Stage is read as text and parsed, so a non-numeric stage throws
                // NumberFormatException, which this catch does not handle.
                int stage = Integer.valueOf(rs.getString(6));
                String format = rs.getString(7);
                String model = rs.getString(8);
                                
                // All three dimensions are locked, with a 0.1 tolerance, so the stored box is
                // rebuilt rather than searched for.
                SealedRestriction sr = new SealedRestriction(new Dimensions(width, height, depth),
                        new DimensionLock(true,true,true), netVolume, 0.1, format, "carpet"); 
                
                Subwoofer sub = findSubInTree(model, treeView.getRoot());
                BOOMSealedEnclosure enclosure = makeEnclosure(stage, sr, sub);
                
                if(enclosure != null){
                    ret.add(enclosure);
                }
                else{
                    // Rows that yield no enclosure are left out, and their brand and model are
                    // printed. The brand is null when the model is no longer in the tree.
                    System.out.println((sub != null ? sub.getBrand() : null) + "|" + model);
                }
            }
        } catch (SQLException ex) {
            System.out.println(ex);
        }        
        
        return ret;       
    }
    
    public ArrayList<Enclosure> getPortedEnclosuresForInsert(){
        ArrayList<Enclosure> ret = new ArrayList<>();
        try {            
            String dBPath = System.getProperty("user.dir") + "/Data.accdb";
            Connection conn = DriverManager.getConnection("jdbc:ucanaccess://" + dBPath);
            Statement s = conn.createStatement();
            
            String query = "SELECT Width, Height, Depth, PortWidth, NetVolume, FB, EbayItemNumber, "+
                           "Stage, Format, SubwooferID "+
                           "FROM Ported "+
                           "WHERE EbayItemNumber IS NULL OR EbayItemNumber = \"\"";
            
            ResultSet rs = s.executeQuery(query);
            while (rs.next()) {
                double width = rs.getDouble(1);
                double height = rs.getDouble(2);
                double depth = rs.getDouble(3);
                double portWidth = rs.getDouble(4);
                double netVolume = rs.getDouble(5);
                double fb = rs.getDouble(6);
                // The item number in column 7 is not read for new listings. Stage, format and
                // model come from columns 8 to 10.
                int stage = Integer.valueOf(rs.getString(8));
                String format = rs.getString(9);
                String model = rs.getString(10);
                                
                PortedRestriction pr = new PortedRestriction(new Dimensions(width, height, depth),
                        new DimensionLock(true,true,true), netVolume, 0.1,
                        fb, 1, portWidth, format, "carpet"); 
                
                Subwoofer sub = findSubInTree(model, treeView.getRoot());
                BOOMPortedEnclosure enclosure = makeEnclosure(stage, pr, sub);
                
                if(enclosure != null) ret.add(enclosure);
            }
        } catch (SQLException ex) {
            System.out.println(ex);
        }        
        
        return ret;       
    }
    
    public ArrayList<Enclosure> getSealedEnclosuresForUpdate(){
        ArrayList<Enclosure> ret = new ArrayList<>();
        try {            
            String dBPath = System.getProperty("user.dir") + "/Data.accdb";
            Connection conn = DriverManager.getConnection("jdbc:ucanaccess://" + dBPath);
            Statement s = conn.createStatement();
            
            String query = "SELECT Width, Height, Depth, NetVolume, EbayItemNumber, Stage, Format, "+
                           "SubwooferID "+
                           "FROM Sealed "+
                           "WHERE EbayItemNumber <> \"\"";
            
            ResultSet rs = s.executeQuery(query);
            while (rs.next()) {
                double width = rs.getDouble(1);
                double height = rs.getDouble(2);
                double depth = rs.getDouble(3);
                double netVolume = rs.getDouble(4);
                String ebayItemNumber = rs.getString(5);
                int stage = Integer.valueOf(rs.getString(6));
                String format = rs.getString(7);
                String model = rs.getString(8);
                                
                SealedRestriction sr = new SealedRestriction(new Dimensions(width, height, depth),
                        new DimensionLock(true,true,true), netVolume, 0.1, format, "carpet"); 
                
                Subwoofer sub = findSubInTree(model, treeView.getRoot());
                BOOMSealedEnclosure enclosure = makeEnclosure(stage, sr, sub);
                // As for the new listings, rows that yield no enclosure are left out.
                if(enclosure != null){
                    // The item number is attached so generateUpdateEbayFX can address the existing
                    // listing.
                    enclosure.setEbayItemNumber(ebayItemNumber);
                    ret.add(enclosure);
                }
            }
        } catch (SQLException ex) {
            System.out.println(ex);
        }        
        
        return ret;       
    }   
    
    public ArrayList<Enclosure> getPortedEnclosuresForUpdate(){
        ArrayList<Enclosure> ret = new ArrayList<>();
        try {            
            String dBPath = System.getProperty("user.dir") + "/Data.accdb";
            Connection conn = DriverManager.getConnection("jdbc:ucanaccess://" + dBPath);
            Statement s = conn.createStatement();
            
            String query = "SELECT Width, Height, Depth, PortWidth, NetVolume, FB, EbayItemNumber, "+
                           "Stage, Format, SubwooferID "+
                           "FROM Ported "+
                           "WHERE EbayItemNumber <> \"\"";
            
            ResultSet rs = s.executeQuery(query);
            while (rs.next()) {
                double width = rs.getDouble(1);
                double height = rs.getDouble(2);
                double depth = rs.getDouble(3);
                double portWidth = rs.getDouble(4);
                double netVolume = rs.getDouble(5);
                double fb = rs.getDouble(6);
                String ebayItemNumber = rs.getString(7);                
                int stage = Integer.valueOf(rs.getString(8));
                String format = rs.getString(9);
                String model = rs.getString(10);
                                
                PortedRestriction pr = new PortedRestriction(new Dimensions(width, height, depth),
                        new DimensionLock(true,true,true), netVolume, 0.1,
                        fb, 1, portWidth, format, "carpet"); 
                
                Subwoofer sub = findSubInTree(model, treeView.getRoot());
                BOOMPortedEnclosure enclosure = makeEnclosure(stage, pr, sub);
                if(enclosure != null){
                    enclosure.setEbayItemNumber(ebayItemNumber);
                    ret.add(enclosure);
                }
            }
        } catch (SQLException ex) {
            System.out.println(ex);
        }        
        
        return ret;       
    }
    
    //Make a ported enclosure
    public BOOMPortedEnclosure makeEnclosure(int stage, PortedRestriction pr, Subwoofer sub){
        try {
            // Stage 1 builds a BOOM enclosure and stage 2 a Stage2 one; any other stage falls
            // through to THNDR. Each builds a generator with no recommendation, takes the first
            // result of generateR with width 0, then builds the final enclosure around it.
            if(stage == 1){
                BOOMPortedEnclosure enclosure = new BOOMPortedEnclosure(sub, mdf75, mdf75, mdf25, .015625, null);
                ArrayList<PortedEnclosureRecommendation> pers = enclosure.generateR(pr, stage, 0);
                if(pers.size() > 0) return new BOOMPortedEnclosure(sub, mdf75, mdf75, mdf25, .015625, pers.get(0));
                // null means the restriction produced no recommendation, or the construction threw
                // an exception, which is logged.
                return null;
            }
            else if(stage == 2){
                BOOMPortedEnclosure enclosure = new Stage2PortedEnclosure(sub, mdf75, mdf75, mdf25, .015625, null);          
                ArrayList<PortedEnclosureRecommendation> pers = enclosure.generateR(pr, stage, 0);
                if(pers.size() > 0) return new Stage2PortedEnclosure(sub, mdf75, mdf75, mdf25, .015625, pers.get(0));
                return null;
            }
            
            BOOMPortedEnclosure enclosure = new THNDRPortedEnclosure(sub, mdf75, mdf100, mdf25, .015625, null);                    
            ArrayList<PortedEnclosureRecommendation> pers = enclosure.generateR(pr, stage, 0);                    
            if(pers.size() > 0) return new THNDRPortedEnclosure(sub, mdf75, mdf100, mdf25, .015625, pers.get(0));
            return null;
        } catch (Exception ex) {
            Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        
        return null;
    }
    
    //Make a sealed enclosure
    public BOOMSealedEnclosure makeEnclosure(int stage, SealedRestriction sr, Subwoofer sub){
        try {
            // Stage mapping as in the ported overload, with PRO for stage 2. Stage 3 and above use
            // mdf100 in both of the first two slots.
            if(stage == 1){
                BOOMSealedEnclosure enclosure = new BOOMSealedEnclosure(sub, mdf75, mdf75, mdf25, .015625, null);
                ArrayList<SealedEnclosureRecommendation> pers = enclosure.generateR(sr, stage, 0);
                if(pers.size() > 0) return new BOOMSealedEnclosure(sub, mdf75, mdf75, mdf25, .015625, pers.get(0));
                return null;
            }
            else if(stage == 2){
                BOOMSealedEnclosure enclosure = new PROSealedEnclosure(sub, mdf75, mdf75, mdf25, .015625, null);          
                ArrayList<SealedEnclosureRecommendation> pers = enclosure.generateR(sr, stage, 0);
                if(pers.size() > 0) return new PROSealedEnclosure(sub, mdf75, mdf75, mdf25, .015625, pers.get(0));
                return null;
            }
            
            BOOMSealedEnclosure enclosure = new THNDRSealedEnclosure(sub, mdf100, mdf100, mdf25, .015625, null);                    
            ArrayList<SealedEnclosureRecommendation> pers = enclosure.generateR(sr, stage, 0);                    
            if(pers.size() > 0) return new THNDRSealedEnclosure(sub, mdf100, mdf100, mdf25, .015625, pers.get(0));
            return null;
        } catch (Exception ex) {
            Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        
        return null;
    }
        
    // ------ End Database Manipulation ------ //
    //Displays a favorite for the subwoofer based on a stage, and format and type
    public void displayFavorite() {
        // Anything other than "ported", including the empty starting type, reads from the Sealed
        // table.
        if(selectedType.equalsIgnoreCase("ported")){
            displayFavoritePER();
        }
        else{
            displayFavoriteSER();
        }
    }
    
    public void displayFavoriteSER() {
        String dBPath = System.getProperty("user.dir") + "/Data.accdb";
        try (Connection conn = DriverManager.getConnection("jdbc:ucanaccess://" + dBPath)) {
            String query = "SELECT Width, Height, Depth, NetVolume, EbayItemNumber FROM Sealed "
                    + "WHERE Stage = ? AND Format = ? "
                    + "AND SubwooferID = ?";
            PreparedStatement ps = conn.prepareStatement(query);
            // Looks up the single favorite row for the current stage, format and upper-cased
            // model. Only the first row found is used.
            ps.setString(1, String.valueOf(selectedStage));
            ps.setString(2, selectedFormat);
            ps.setString(3, getSubwoofer().getModel().toUpperCase());
            ResultSet rs = ps.executeQuery();
            
            if (rs.next()) {
                double width = rs.getDouble(1);
                double height = rs.getDouble(2);
                double depth = rs.getDouble(3);
                double netVolume = rs.getDouble(4);

                SealedRestriction sr = new SealedRestriction(new Dimensions(width, height, depth),
                        new DimensionLock(true,true,true), netVolume, 0.1, selectedFormat, "carpet");
                // The fixed-restriction constructor is used, so the helper rebuilds the stored box
                // with width 0 instead of searching widths. The connection closes when the try
                // ends, before the task runs.
                SealedHelper h = new SealedHelper(sr, selectedStage);
                h.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent t) {
                        ArrayList<SealedEnclosureRecommendation> sers
                                = (ArrayList<SealedEnclosureRecommendation>) t.getSource().getValue();
                        // The favorite panel is filled only when the rebuild returns at least one
                        // recommendation. Otherwise it stays as clear left it.
                        if (sers.size() > 0) {
                            favoriteEnclosureInfoListView.setER(sers.get(0));
                        }
                    }
                });
                h.start();
            }
        } catch (SQLException ex) {
            System.out.println(ex);
        }
    }
    
    public void displayFavoritePER(){
        String dBPath = System.getProperty("user.dir") + "/Data.accdb";
        try (Connection conn = DriverManager.getConnection("jdbc:ucanaccess://" + dBPath)) {
            String query = "SELECT Width, Height, Depth, PortWidth, NetVolume, FB, EbayItemNumber FROM Ported "
                    + "WHERE Stage = ? AND Format = ? "
                    + "AND SubwooferID = ?";
            PreparedStatement ps = conn.prepareStatement(query);
            // Same lookup as the sealed version, on the Ported table, including port width and Fb.
            ps.setInt(1, selectedStage);
            ps.setString(2, selectedFormat);
            ps.setString(3, getSubwoofer().getModel().toUpperCase());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                double width = rs.getDouble(1);
                double height = rs.getDouble(2);
                double depth = rs.getDouble(3);
                double portWidth = rs.getDouble(4);
                double netVolume = rs.getDouble(5);
                double fb = rs.getDouble(6);

                PortedRestriction pr = new PortedRestriction(new Dimensions(width, height, depth),
                        new DimensionLock(true,true,true), netVolume, 0.1,
                        fb, 1, portWidth, selectedFormat, "carpet");
                // Rebuilds the stored ported box in the background, with frequency tolerance 1 as
                // in the listing queries.
                PortedHelper h = new PortedHelper(pr, selectedStage);
                h.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent t) {
                        ArrayList<PortedEnclosureRecommendation> pers
                                = (ArrayList<PortedEnclosureRecommendation>) t.getSource().getValue();
                        if (pers.size() > 0) {
                            favoriteEnclosureInfoListView.setER(pers.get(0));
                        }
                    }
                });

                h.start();
            }
        } catch (SQLException ex) {
            System.out.println(ex);
        }
    }
    
    //load subwoofer tree
    public TreeItem<Object> loadSubwoofers() {        
        try {            
            String dBPath = System.getProperty("user.dir") + "/Data.accdb";
            Connection conn = DriverManager.getConnection("jdbc:ucanaccess://" + dBPath);
            Statement s = conn.createStatement();
            // One query per brand, then one per serie, then the subwoofer rows. The tree is
            // complete when this method returns.
            String query = "SELECT ID, Description FROM Brand";
            ResultSet rs = s.executeQuery(query);
            // Tree shape is root, then brand descriptions, then serie descriptions, then Subwoofer
            // leaves. A brand or serie with no children is a leaf holding a String.
            TreeItem<Object> root = new TreeItem<Object>("Suboofers");
            // The root is expanded so the brands show without a click.
            root.setExpanded(true);

            while (rs.next()) {
                String brandID = rs.getString(1);
                String brandDescription = rs.getString(2);
                TreeItem<Object> brand = new TreeItem<Object>(brandDescription);
                root.getChildren().add(brand);

                query = "SELECT ID, Description FROM Serie WHERE BrandID = ?";

                PreparedStatement serieStatement = conn.prepareStatement(query);
                serieStatement.setString(1, brandID);
                ResultSet rs1 = serieStatement.executeQuery();
                while (rs1.next()) {
                    String serieID = rs1.getString(1);
                    String SerieDescription = rs1.getString(2);
                    TreeItem<Object> serie = new TreeItem<Object>(SerieDescription);
                    brand.getChildren().add(serie);

                    query = "SELECT Subwoofer.Model, Subwoofer.Size, Subwoofer.MountingDiameter, Subwoofer.MountingDepth, "+
                            "Subwoofer.Displacement, Subwoofer.SealedVolume, Subwoofer.PortedVolume, "+
                            "Subwoofer.FB, Subwoofer.ID, Subwoofer.PortArea "+
                            "FROM Subwoofer "+ 
                            "WHERE SerieID = ?";

                    PreparedStatement subwooferStatement = conn.prepareStatement(query);
                    subwooferStatement.setString(1, serieID);
                    ResultSet rs2 = subwooferStatement.executeQuery();
                    while (rs2.next()) {
                        String modelDescription = rs2.getString(1);
                        
                        double size = rs2.getDouble(2);
                        double mountingDiameter = rs2.getDouble(3);
                        double mountingDepth = rs2.getDouble(4);
                        
                        double displacement = rs2.getDouble(5);
                        
                        double sealedVolume = rs2.getDouble(6);                                 
                        double portedVolume = rs2.getDouble(7);
                        double fb = rs2.getDouble(8);
                        String subwooferID = rs2.getString(9);                                                                                                
                        double portedArea = rs2.getDouble(10);
                        
                        try {
                            // Each subwoofer also gets its factory ported recommendations from a
                            // separate query. Sealed factory recommendations are passed as null.
                            ArrayList<PortedEnclosureRecommendation> factoryPortedRecommendations = getFactoryPortedRecommendation(subwooferID);
                            ArrayList<SealedEnclosureRecommendation> factorySealedRecommendations = null;
                            Subwoofer sub = new Subwoofer(brandDescription, SerieDescription, modelDescription, size, mountingDiameter, mountingDepth, displacement, sealedVolume, portedVolume, portedArea, fb,
                                    factoryPortedRecommendations, factorySealedRecommendations);
                            TreeItem<Object> subwoofer = new TreeItem<Object>(sub);
                            serie.getChildren().add(subwoofer);
                        } catch (Exception ex) {
                            // A subwoofer that fails to build is logged and left out, while its
                            // siblings are still added.
                            Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    }
                }
            }
            
            return root;
        } catch (SQLException ex) {
            System.out.println(ex);
            // A database failure returns null, and setRoot then receives null.
            return null;
        }        
    }
    
    private static ArrayList<PortedEnclosureRecommendation> getFactoryPortedRecommendation(String subwooferID) {
        try {
            ArrayList<PortedEnclosureRecommendation> ret = new ArrayList<>();
            String dBPath = System.getProperty("user.dir") + "/Data.accdb";
            Connection conn = DriverManager.getConnection("jdbc:ucanaccess://" + dBPath);
            String query = "SELECT Time, Width, Height, Depth, PortWidth, PortHeight, PortLength, NetVolume, Fb, Description, Format FROM Recommendation " +
                "WHERE Type = \"ported\" AND SubwooferID = ?";
            PreparedStatement s = conn.prepareStatement(query);
            s.setString(1, subwooferID);
            
            ResultSet rs = s.executeQuery();

            // Every value is rounded to at most three decimals through text. For example, 12.34567
            // formats as "12.346" and parses back as 12.346.
            DecimalFormat df = new DecimalFormat("#.###");//threeDecimal
            while (rs.next()) {
                double time = Double.valueOf(df.format(rs.getDouble(1)));                
                double width = Double.valueOf(df.format(rs.getDouble(2)));
                double height = Double.valueOf(df.format(rs.getDouble(3)));
                double depth = Double.valueOf(df.format(rs.getDouble(4)));
                double portWidth = Double.valueOf(df.format(rs.getDouble(5)));
                double portHeight = Double.valueOf(df.format(rs.getDouble(6)));
                double portLength = Double.valueOf(df.format(rs.getDouble(7)));
                double netVolume = Double.valueOf(df.format(rs.getDouble(8)));
                double fb = Double.valueOf(df.format(rs.getDouble(9))); 

                // The port is built from its stored width, height and length, with null as the
                // second argument.
                SlotPort p = new SlotPort(new Dimensions(portWidth, portHeight, portLength), null);
                PortedEnclosureRecommendation per = new PortedEnclosureRecommendation(time, new Dimensions(width, height, depth), p);
                per.setNetVolume(netVolume);
                per.setTunningFrequency(fb);
                per.setDescription(rs.getString(10));
                per.setFormat(rs.getString(11));
                ret.add(per);

            }
            
            return ret;
        } catch (SQLException ex) {
            Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Reached only after an SQLException, so callers receive null rather than an empty list.
        return null;
    }

    /**
     * List view showing the details of an enclosure recommendation
     *
     */
    public class PortedListView extends ListView {

        /**
         * The recommendation last passed to setER, set even when no enclosure could be built from
         * it.
         */
        private EnclosureRecommendation er;
        /**
         * Built by setER from the recommendation and the current subwoofer. It stays null when
         * nothing is shown.
         */
        private Enclosure enclosure;
        /**
         * Text for the eBay quote button. It holds "no enclosure selected" until setER fills it.
         */
        String quote;

        public PortedListView(EnclosureRecommendation er) {
            // Constructing with null leaves the list empty and sets the default quote.
            setER(er);
        }

        public Enclosure getEnclosure() {
            return this.enclosure;
        }

        public void clear() {
            // Resets all three fields and removes every line, so a failed setER leaves no stale
            // details.
            this.quote = "no enclosure selected";
            this.enclosure = null;
            this.er = null;
            this.getItems().clear();
        }

        public String getQuote() {
            return this.quote;
        }

        public void setER(EnclosureRecommendation er) {
            // Everything is cleared first, so a null recommendation just empties the list.
            clear();
            this.er = er;
            if (er != null) {
                try {
                    
                    // The recommendation's kind and stage pick the class: BOOM for stage 1, Stage2
                    // or PRO for stage 2, and THNDR for any other stage. The material slots match
                    // the ones used for generation.
                    if (er instanceof PortedEnclosureRecommendation) {
                        PortedEnclosureRecommendation per = (PortedEnclosureRecommendation) er;   
                        if (er.getStage() == 1) {
                            try {
                                // Builds from getSubwoofer(), the subwoofer in the text fields,
                                // which is the tree's own when the fields match one.
                                enclosure = new BOOMPortedEnclosure(getSubwoofer(), mdf75, mdf75, mdf25, 0.03125, per);
                            } catch (Exception ex) {
                                Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else if (er.getStage() == 2) {                            
                            try {                                
                                enclosure = new Stage2PortedEnclosure(getSubwoofer(), mdf75, mdf75, mdf25, 0.03125, per);
                            } catch (Exception ex) {
                                Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else {
                            try {                        
                                enclosure = new THNDRPortedEnclosure(getSubwoofer(), mdf75, mdf100, mdf25, 0.03125, per);
                            } catch (Exception ex) {
                                Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
                            }                            
                        }
                    }
                    else{
                        if (er.getStage() == 1) {
                            try {
                                enclosure = new BOOMSealedEnclosure(getSubwoofer(), mdf75, mdf75, mdf25, 0.03125, (SealedEnclosureRecommendation) er);
                            } catch (Exception ex) {
                                Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else if (er.getStage() == 2) {                            
                            try {                                
                                enclosure = new PROSealedEnclosure(getSubwoofer(), mdf75, mdf75, mdf25, 0.03125, (SealedEnclosureRecommendation) er);
                            } catch (Exception ex) {
                                Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else {
                            try {
                                enclosure = new THNDRSealedEnclosure(getSubwoofer(), mdf100, mdf100, mdf25, 0.03125, (SealedEnclosureRecommendation) er);
                            } catch (Exception ex) {
                                Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
                            }                            
                        }
                    }
                    
                    // If construction threw above, enclosure is still null. This line then throws,
                    // the outer catch logs it, and the list stays empty with the default quote.
                    quote = "Stage " + er.getStage() + " - " + enclosure.getSubwoofer().getBrand() + " " + enclosure.getSubwoofer().getModel();
                    DecimalFormat df = new DecimalFormat("#.##");
                    NumberFormat cf = NumberFormat.getCurrencyInstance(Locale.US);
                    getItems().add("-----Enclosure-----");
                    getItems().add("Dimension = " + enclosure.getRealDimensions() + " in.");
                    if (enclosure instanceof BOOMPortedEnclosure) {
                        BOOMPortedEnclosure boom = (BOOMPortedEnclosure) enclosure;
                        PortedEnclosureRecommendation per = boom.getRecommendationUsed();
                        // Formats containing "IP" or "OP" add " per chamber." to the volume line,
                        // for example "Net Volume = 1.5 ft³ per chamber.".
                        String additionalMsg = (per.getFormat().contains("IP") || per.getFormat().contains("OP")) ? " per chamber." : "";
                        getItems().add("Net Volume = " + df.format(per.getNetVolume()) + " ft³"+additionalMsg);
                        getItems().add("Fb = " + df.format(per.getTunningFrequency()) + " Hz.");
                        getItems().add("Port shape = " + (per.getPort().lPort() ? "L" : "I"));
                        getItems().add("Port dim. = " + per.getPort().getDimension() + " in.");
                    }
                    else{
                        BOOMSealedEnclosure boom = (BOOMSealedEnclosure) enclosure;
                        getItems().add("Net Volume = " + df.format(boom.getRecommendationUsed().getNetVolume()) + " ft³");
                    }
                    double weight = enclosure.calculateWeight(false);
                    getItems().add("Weight = " + df.format(weight) + " lbs.");
                    try {
                        double price = enclosure.calculateSellingPrice(profiters, ebay, paypal);
                        getItems().add("eBay Price = " + cf.format(price));
                        
                        // The quote collects every line added so far, from "-----Enclosure-----"
                        // through the eBay price, so the Amazon price and the shipping lines below
                        // are never part of it.
                        for (int i = 0; i < getItems().size(); i++) {
                            quote += "\n" + getItems().get(i);
                        }
                        quote += " + shipping to your destination as calculated by eBay.";
                        // This line adds enclosure.calculateWeight(true) to the eBay price, and it
                        // is added after the quote is complete.
                        getItems().add("Amazon Price = " + cf.format(price + enclosure.calculateWeight(true)));
                    } catch (Exception ex) {
                        Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    Dimensions shipping = enclosure.calcShippingDimension();
                    getItems().add("-----Shipping-----");
                    getItems().add("Dimension = " + shipping + " in.");
                    double shippingWeight = enclosure.calculateWeight(true);
                    // Dimensional weight is the shipping volume divided by 166. For example, 30 ×
                    // 18 × 20 = 10800, and 10800 / 166 ≈ 65.06 lbs.
                    double dimensionalWeight = (shipping.getWidth() * shipping.getHeight() * shipping.getDepth()) / 166;
                    getItems().add("Weight = " + df.format(shippingWeight) + " lbs.");
                    getItems().add("Dimensional Weight = " + df.format(dimensionalWeight) + " lbs.");
                    // The billable weight is the larger of the actual shipping weight and the
                    // dimensional weight. A 40 lb box measuring 30 × 18 × 20 bills as 65.06 lbs.
                    getItems().add("Billable Weight = " + ((shippingWeight > dimensionalWeight) ? df.format(shippingWeight) : df.format(dimensionalWeight)) + " lbs.");

                    if (admin) {

                        getItems().add("--------");
                        if (enclosure instanceof BOOMPortedEnclosure) {
                            BOOMPortedEnclosure boom = (BOOMPortedEnclosure) enclosure;
                            getItems().add("Billable time = " + boom.getRecommendationUsed().getBillableTime() + " mins.");
                            getItems().add("Production time = " + boom.getRecommendationUsed().getProductionTime() + " mins.");                        
                        }
                        else{
                            BOOMSealedEnclosure boom = (BOOMSealedEnclosure) enclosure;
                            getItems().add("Billable time = " + boom.getRecommendationUsed().getBillableTime() + " mins.");
                            getItems().add("Production time = " + boom.getRecommendationUsed().getProductionTime() + " mins.");                        
                        }
                        try {
                            getItems().add("Material cost = " + cf.format(enclosure.calcMaterialCost()));
                            getItems().add(enclosure.allMaterialCost());
                        } catch (Exception ex) {
                            Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
                        }

                        double grossProfit = enclosure.calcNetProfit(profiters);
                        getItems().add("Gross Profit = " + cf.format(grossProfit));
                        // Labor comes from the second profiter only, and profit is the gross
                        // profit minus that labor.
                        double laborCost = enclosure.calcTotalLaborCost(profiters.get(1));
                        getItems().add("Labor = " + cf.format(laborCost));
                        getItems().add("    CNC = " + cf.format(enclosure.calCNCLabor(profiters.get(1))));
                        getItems().add("    FAB = " + cf.format(enclosure.calFabricationLabor(profiters.get(1))));
                        getItems().add("Profit = " + cf.format(grossProfit - laborCost));

                    }

                } catch (Exception ex) {
                    Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Helper class for threading port calculations
     *
     */
    class PortedHelper extends Service<ArrayList<PortedEnclosureRecommendation>> {

        /**
         * A width above 0 is passed to generateR for each run. The fixed-restriction constructor
         * sets it to 0.
         */
        double width;
        /**
         * Null in width mode, where the task builds the restriction from the request fields the
         * first time it runs.
         */
        PortedRestriction pr;
        int stage;

        /**
         * Width mode, used by Generate Combinations with one helper per width.
         */
        public PortedHelper(double width, int stage) {
            this.width = width;
            this.stage = stage;
        }

        /**
         * Fixed-restriction mode, used by the favorite lookups to rebuild a stored box.
         */
        public PortedHelper(PortedRestriction pr, int stage) {
            this.width = 0;
            this.pr = pr;
            this.stage = stage;
        }

        protected Task<ArrayList<PortedEnclosureRecommendation>> createTask() {
            // start() calls this on the FX thread, so the subwoofer is read from the fields and
            // its labels are set here, not on the task's thread.
            final Subwoofer sub = getSubwoofer();
            return new Task<ArrayList<PortedEnclosureRecommendation>>() {
                @Override
                protected ArrayList<PortedEnclosureRecommendation> call() {
                    // The built restriction is a 48 × 24 × 24 box with no dimensions locked. It
                    // takes the net volume and frequency fields with their slider tolerances, a
                    // port width of 4, and the selected format.
                    if (pr == null) {
                        pr = new PortedRestriction(new Dimensions(48.0, 24.0, 24.0),
                                new DimensionLock(false,false,false), pnetVTextField.getDouble(), pnetVSlider.getValue(),
                                        frequencyTextField.getDouble(), frequencySlider.getValue(), 4, selectedFormat, "carpet");
                    }

                    ArrayList<PortedEnclosureRecommendation> per = new ArrayList<>();
                    try {                        
                        BOOMPortedEnclosure enclosure;
                        // Stage 1 uses BOOM and stage 2 Stage2; any other stage uses THNDR, the
                        // same mapping as makeEnclosure.
                        if(stage == 1)
                            enclosure = new BOOMPortedEnclosure(sub, mdf75, mdf75, mdf25, .015625, null);
                        else if(stage == 2)
                            enclosure = new Stage2PortedEnclosure(sub, mdf75, mdf75, mdf25, .015625, null);
                        else
                            enclosure = new THNDRPortedEnclosure(sub, mdf75, mdf100, mdf25, .015625, null);
                    
                        // An exception leaves the empty list, so the helper still succeeds and
                        // reports zero rows.
                        per = enclosure.generateR(pr, stage, width);
                    } catch (Exception ex) {
                        Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                    return per;
                }
            };
        }
    }
    
    class SealedHelper extends Service<ArrayList<SealedEnclosureRecommendation>> {

        double width;
        SealedRestriction sr;
        int stage;

        public SealedHelper(double width, int stage) {
            this.width = width;
            this.stage = stage;
        }

        public SealedHelper(SealedRestriction sr, int stage) {
            this.width = 0;
            this.sr = sr;
            this.stage = stage;
        }

        protected Task<ArrayList<SealedEnclosureRecommendation>> createTask() {
            // Read on the application thread when start creates the task, as in PortedHelper.
            final Subwoofer sub = getSubwoofer();
            return new Task<ArrayList<SealedEnclosureRecommendation>>() {
                @Override
                protected ArrayList<SealedEnclosureRecommendation> call() {
                    // The sealed default is the same unlocked 48 × 24 × 24 box, with the net
                    // volume field, its slider tolerance and the selected format.
                    if (sr == null) {
                        sr = new SealedRestriction(new Dimensions(48.0, 24.0, 24.0),
                                new DimensionLock(false,false,false), pnetVTextField.getDouble(), 
                                pnetVSlider.getValue(), selectedFormat, "carpet");
                    }

                    ArrayList<SealedEnclosureRecommendation> ser = new ArrayList<>();
                    try {                        
                        BOOMSealedEnclosure enclosure;
                        // Stage 1 uses BOOM and stage 2 PRO; any other stage uses THNDR, which
                        // takes mdf100 in both of the first two slots.
                        if(stage == 1)
                            enclosure = new BOOMSealedEnclosure(sub, mdf75, mdf75, mdf25, .015625, null);
                        else if(stage == 2)
                            enclosure = new PROSealedEnclosure(sub, mdf75, mdf75, mdf25, .015625, null);
                        else
                            enclosure = new THNDRSealedEnclosure(sub, mdf100, mdf100, mdf25, .015625, null);
                    
                        ser = enclosure.generateR(sr, stage, width);
                    } catch (Exception ex) {
                        Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                    return ser;
                }
            };
        }
    }
    
    /**
     * Holds three string properties. The constructor is private, so only Quatetec code can create
     * one.
     */
    public static class Person {

        private StringProperty firstName;
        private StringProperty lastName;
        private StringProperty email;
        private Person(String fName, String lName, String email) {
            this.firstName = new SimpleStringProperty(fName);
            this.lastName = new SimpleStringProperty(lName);
            this.email = new SimpleStringProperty(email);
        }

        /**
         * @return the firstName
         */
        public StringProperty firstNameProperty() {
            return firstName;
        }

        /**
         * @return the lastName
         */
        public StringProperty lastNameProperty() {
            return lastName;
        }
        /**
         * @return the email
         */
        public StringProperty emailProperty() {
            return email;
        }
    }

    public String colorToHex(Color c){
        // Prints the channels scaled to 0 to 255 before converting them.
        System.out.println(c.getRed() * 255 + " " + c.getGreen()* 255 + " " + c.getBlue() * 255);
        
        // Each channel is scaled to 0 to 255, truncated, and written as hex, with a leading 0 for
        // single digits. Color.ORANGE (255, 165, 0) gives "ff", "a5" and "00".
        int green = (int)(c.getGreen() * 255);
        String greenString = Integer.toHexString(green);
        greenString = (greenString.length() == 1) ? "0"+greenString : greenString;
        
        int red = (int)(c.getRed() * 255);
        String redString = Integer.toHexString(red);
        redString = (redString.length() == 1) ? "0"+redString : redString;
        
        int blue = (int)(c.getBlue() * 255);
        String blueString = Integer.toHexString(blue);
        blueString = (blueString.length() == 1) ? "0"+blueString : blueString;
        
        // The channels are joined in red, green, blue order after "#". ORANGE becomes "#ffa500",
        // and BLACK becomes "#000000".
        String hexColor = "#" + redString + greenString + blueString;
        return hexColor;
    }
}
