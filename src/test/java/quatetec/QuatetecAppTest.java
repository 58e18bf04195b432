/*
 * Drives the main Quatetec window end to end. Each test starts from a fresh working directory
 * holding subwoofer X12 and one stored ported recommendation. It then works the window's tree,
 * toggles, text fields, buttons and menus, and checks the table, lists, clipboard, database rows
 * and DXF files that result. UI work runs through onFx, while long jobs are started by a click and
 * awaited through the messages the program posts, which awaitMessage finds by their opening text
 * and returns whole. Helpers clear messages before a click so that an earlier message cannot end
 * the wait.
 */
package quatetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static quatetec.TestSupport.all;
import static quatetec.TestSupport.awaitMessage;
import static quatetec.TestSupport.click;
import static quatetec.TestSupport.messages;
import static quatetec.TestSupport.node;
import static quatetec.TestSupport.onFx;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the main window, driven through the window's own controls and handlers.
 */
class QuatetecAppTest {

    /**
     * Working directory from freshWorkingDir; printEnclosure output is written under it and
     * checked there.
     */
    Path dir;
    Quatetec app;
    Stage stage;

    /**
     * Seeds X12 with one factory ported recommendation before the program starts, so that the
     * window's first load already sees it.
     */
    @BeforeEach
    void startProgram() throws Exception {
        dir = TestSupport.freshWorkingDir();
        TestSupport.addX12();
        try (Connection c = TestSupport.db()) {
            PreparedStatement s = c.prepareStatement("INSERT INTO Recommendation(SubwooferID, Type, Time, Width, Height, "
                    + "Depth, PortWidth, PortHeight, PortLength, NetVolume, Fb, Description, Format) "
                    + "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            // Values in column order: net volume 2.0 and Fb 33 are what later show in the volume
            // and frequency fields when X12 is picked; port width 2.5 and "Factory box" are
            // checked in the start test.
            Object[] values = {"x12", "ported", 60.0, 30.0, 15.0, 18.0, 2.5, 13.5, 20.0, 2.0, 33.0, "Factory box", "Single"};
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters are numbered from 1, hence i + 1.
                s.setObject(i + 1, values[i]);
            }
            s.executeUpdate();
        }
        // The program's primary stage is kept so that every test can search its scene and hide it
        // afterwards.
        app = TestSupport.startProgram();
        stage = app.primaryStage;
    }

    @AfterEach
    void closeProgram() throws Exception {
        onFx(() -> stage.hide());
    }

    /**
     * Selects the tree leaf for the model and then clicks the tree, so the window's click handler
     * fills the specs as a user's click would.
     */
    private void pick(String model) throws Exception {
        onFx(() -> {
            TreeItem<Object> leaf = find(app.treeView.getRoot(), model);
            app.treeView.getSelectionModel().select(leaf);
            click(app.treeView);
        });
    }

    @SuppressWarnings("unchecked")
    private static TreeItem<Object> find(TreeItem<Object> item, String model) {
        if (item.getValue() instanceof Subwoofer && ((Subwoofer) item.getValue()).getModel().equals(model)) {
            return item;
        }
        for (TreeItem<Object> child : item.getChildren()) {
            TreeItem<Object> found = find(child, model);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Looks up a button by its text anywhere under the scene root.
     */
    private Button button(String text) throws Exception {
        return onFx(() -> node(stage.getScene().getRoot(), Button.class, text));
    }

    /** Presses Generate Combinations and returns the record count the dialog reports. */
    private int generate() throws Exception {
        // Cleared first so that only a count posted after this click can end the wait.
        messages.clear();
        Button generate = button("Generate Combinations");
        onFx(() -> click(generate));
        String message = awaitMessage("Record count: ", 120);
        // The number sits on the first line after the prefix, so "Record count: 57" followed by
        // more lines yields 57.
        return Integer.parseInt(message.split("\n")[0].substring("Record count: ".length()));
    }

    /**
     * Clicks the button, waits for its confirmation, then reads the system clipboard through AWT
     * as plain text.
     */
    private String clipboardAfter(String buttonText, String message) throws Exception {
        messages.clear();
        Button b = button(buttonText);
        onFx(() -> click(b));
        awaitMessage(message, 30);
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    private void selectRow(int row) throws Exception {
        onFx(() -> app.tableView.getSelectionModel().select(row));
    }

    private List<String> productInfo() throws Exception {
        // Copied on the FX thread so the caller gets a fixed list rather than the live items.
        return onFx(() -> new ArrayList<String>(app.enclosureInfoListView.getItems()));
    }

    @Test
    void startShowsHeaderMenusTreeToolbarAndPanes() throws Exception {
        onFx(() -> {
            assertEquals("SONIXenclosures - v1.0", stage.getTitle());
            BorderPane top = (BorderPane) app.mainBorderPane.getTop();
            List<String> menus = ((MenuBar) top.getTop()).getMenus().stream().map(Menu::getText).collect(Collectors.toList());
            assertEquals(List.of("eBay", "Subwoofer", "Favorite"), menus);
            List<Text> texts = all(stage.getScene().getRoot()).stream().filter(n -> n instanceof Text)
                    .map(n -> (Text) n).collect(Collectors.toList());
            List<String> titles = texts.stream().map(Text::getText).collect(Collectors.toList());
            assertTrue(titles.containsAll(List.of("v1.0", "Filters: ", "Product Info:", "Favorite Info:")), titles.toString());
            assertTrue(all(top).stream().anyMatch(n -> n instanceof javafx.scene.image.ImageView));

            TreeItem<Object> root = app.treeView.getRoot();
            // Root label as the program sets it; the brand, series and model levels follow beneath
            // it.
            assertEquals("Suboofers", root.getValue());
            assertEquals("Acme Audio", root.getChildren().get(0).getValue());
            TreeItem<Object> serie = root.getChildren().get(0).getChildren().get(0);
            assertEquals("Boom Line", serie.getValue());
            Subwoofer x12 = (Subwoofer) serie.getChildren().get(0).getValue();
            assertEquals("X12", x12.getModel());
            assertEquals(1, x12.getFactoryPortedRecomendations().size());
            assertEquals("Factory box", x12.getPortedRecommendation().getDescription());
            assertEquals(2.5, x12.getPortedRecommendation().getPort().getWidth());

            // Default choices on start: stage 2, ported, the first format and stage 4 disabled.
            assertTrue(app.stage2Toggle.isSelected());
            assertTrue(app.portedToggle.isSelected());
            assertTrue(app.toggleOption1.isSelected());
            assertTrue(app.stage4Toggle.isDisabled());
            assertEquals("Single", app.selectedFormat);
            assertEquals(8, app.tableView.getColumns().size());
            for (String b : List.of("Generate Combinations", "Make Enclosure", "Ebay Quote", "Ebay Listing",
                    "Designate Favorite", "Designate All Stages Favorite")) {
                assertNotNull(node(stage.getScene().getRoot(), Button.class, b), b);
            }
        });
    }

    @Test
    void pickingASubwooferFillsItsSpecsAndShowsItsFavorite() throws Exception {
        // A brand with no series and a series with no models, ahead of X12: leaves holding names.
        try (Connection c = TestSupport.db()) {
            PreparedStatement s = c.prepareStatement("INSERT INTO Brand(ID, Description) VALUES(?, ?)");
            s.setString(1, "aaempty");
            s.setString(2, "AA Empty");
            s.executeUpdate();
            s = c.prepareStatement("INSERT INTO Serie(ID, Description, BrandID) VALUES(?, ?, ?)");
            s.setString(1, "aaline");
            s.setString(2, "AA Line");
            s.setString(3, "acmeaudio");
            s.executeUpdate();
        }
        onFx(() -> app.treeView.setRoot(app.loadSubwoofers()));
        Subwoofer x12 = onFx(() -> (Subwoofer) find(app.treeView.getRoot(), "X12").getValue());
        EnclosureRecommendation per = app.makeEnclosure(2, new PortedRestriction(new Dimensions(20, 15, 24),
                new DimensionLock(true, true, false), 2.0, 0.05, 33, 0.25, 4, "Single", "carpet"), x12).getRecommendationUsed();
        // A saved favorite for X12 must exist before the pick, so the favorite pane has something
        // to show.
        assertTrue(onFx(() -> app.saveFavoriteER(x12, new ArrayList<>(List.of(per)))));

        pick("X12");
        onFx(() -> {
            assertEquals("12.0", app.sizeTextField.getText());
            assertEquals("11.125", app.mountingDiameterTextField.getText());
            assertEquals("6.5", app.mountingDepthTextField.getText());
            assertEquals("0.15", app.displacementTextField.getText());
            assertEquals("Acme Audio", app.subwooferBrand.getText());
            assertEquals("X12", app.subwooferTitle.getText());
            // Picking X12 fills volume and frequency from its stored ported recommendation, 2.0
            // and 33.0.
            assertEquals("2.0", app.pnetVTextField.getText());
            assertEquals("33.0", app.frequencyTextField.getText());
        });
        String dimension = "Dimension = " + per.getDimension() + " in.";
        // The favorite pane fills later than the spec fields, so the test polls until the saved
        // design's dimension line appears.
        TestSupport.await(() -> app.favoriteEnclosureInfoListView.getItems().contains(dimension), 60);
        assertEquals(x12, onFx(() -> app.getSubwoofer()));
        java.lang.reflect.Method findSub = Quatetec.class.getDeclaredMethod("findSubInTree", String.class, TreeItem.class);
        findSub.setAccessible(true);
        // The private tree search is called with the lowercase id "x12" from the seeded row, not
        // the model text "X12", and finds the same subwoofer.
        assertEquals(x12, onFx(() -> findSub.invoke(app, "x12", app.treeView.getRoot())));

        onFx(() -> app.typeToggleGroup.selectToggle(app.sealedToggle));
        // Switching to sealed refills the volume field with the sealed value.
        onFx(() -> assertEquals("1.25", app.pnetVTextField.getText()));
    }

    @Test
    void specsTypedByHandGiveResultsForAnUnknownModel() throws Exception {
        onFx(() -> {
            app.sizeTextField.setText("12");
            app.mountingDiameterTextField.setText("11.125");
            app.mountingDepthTextField.setText("6.5");
            app.displacementTextField.setText("0.15");
            app.pnetVTextField.setText("2");
            app.frequencyTextField.setText("33");
            // Second format option, which makes the printed parts include a divider.
            app.formatToggleGroup.selectToggle(app.toggleOption2);
        });
        assertTrue(generate() > 0);
        selectRow(0);
        assertEquals("Unknown", onFx(() -> app.subwooferTitle.getText()));
        assertTrue(onFx(() -> app.enclosureInfoListView.getQuote()).startsWith("Stage 2 - Unknown Unknown"));
        Enclosure enclosure = onFx(() -> app.enclosureInfoListView.getEnclosure());
        app.printEnclosure(enclosure, dir.toString());
        // Output folder name is the QR code file name with underscores turned into spaces.
        Path parts = dir.resolve(enclosure.getQRCodeFileName().replace("_", " "));
        assertTrue(Files.exists(parts.resolve("3-4 MDF PARTS/DIVIDER.dxf")));
    }

    @Test
    void togglesSetStageColourPortColumnsAndFormatLabels() throws Exception {
        onFx(() -> {
            app.stageToggleGroup.selectToggle(app.stage1Toggle);
            assertEquals(1, app.selectedStage);
            // Each stage sets the brand text colour and the table's base style: stage 1 blue,
            // stage 3 orange.
            assertEquals(Color.BLUE, app.subwooferBrand.getFill());
            assertEquals("-fx-base: #0000ff", app.tableView.getStyle());
            app.stageToggleGroup.selectToggle(app.stage3Toggle);
            assertEquals(Color.ORANGE, app.subwooferBrand.getFill());
            // Clicking the chosen stage again keeps it chosen.
            app.stageToggleGroup.selectToggle(null);
            assertTrue(app.stage3Toggle.isSelected());

            // Sealed hides the three port columns' labels, names three formats and hides the
            // fourth option.
            app.typeToggleGroup.selectToggle(app.sealedToggle);
            assertFalse(app.portWidth.isVisible());
            assertFalse(app.tunningFrequency.isVisible());
            assertFalse(app.portLength.isVisible());
            assertEquals(List.of("Single", "Double", "Tripple"), List.of(app.toggleOption1.getText(),
                    app.toggleOption2.getText(), app.toggleOption3.getText()));
            assertFalse(app.toggleOption4.isVisible());

            app.typeToggleGroup.selectToggle(app.portedToggle);
            assertTrue(app.portWidth.isVisible() && app.tunningFrequency.isVisible() && app.portLength.isVisible());
            assertEquals(List.of("Single", "Double IP", "Double OP", "Double SC"), List.of(app.toggleOption1.getText(),
                    app.toggleOption2.getText(), app.toggleOption3.getText(), app.toggleOption4.getText()));
            assertTrue(app.toggleOption4.isVisible());
            // Returning to ported keeps the format chosen earlier, and a format's label text
            // becomes selectedFormat.
            assertEquals("Single", app.selectedFormat);
            app.formatToggleGroup.selectToggle(app.toggleOption3);
            assertEquals("Double OP", app.selectedFormat);
        });
    }

    @Test
    void generatePortedFillsTheTableOneHelperPerWidth() throws Exception {
        pick("X12");
        int count = generate();
        onFx(() -> {
            assertEquals(app.data.size(), count);
            assertTrue(count > 0);
            double min = Double.MAX_VALUE;
            double max = 0;
            for (EnclosureRecommendation er : app.data) {
                PortedEnclosureRecommendation per = (PortedEnclosureRecommendation) er;
                assertEquals(2, per.getStage());
                // Every result stays within 0.05 of the requested 2.0 net volume and within 0.25
                // of the 33 Fb.
                assertTrue(Math.abs(per.getNetVolume() - 2.0) <= 0.05);
                assertTrue(Math.abs(per.getTunningFrequency() - 33) <= 0.25);
                min = Math.min(min, per.getDimension().getWidth());
                max = Math.max(max, per.getDimension().getWidth());
            }
            // Helpers run for widths 14 to 40, each trying the four quarter steps below its width.
            assertTrue(min >= 13, "min " + min);
            assertTrue(max <= 39.75 && max >= 39, "max " + max);
            // The veil is hidden again once generation has finished.
            assertFalse(app.veil.isVisible());
        });
    }

    @Test
    void generateRefusesInvalidSpecsLowVolumeAndLowFrequency() throws Exception {
        pick("X12");
        Button generate = button("Generate Combinations");
        onFx(() -> app.pnetVTextField.setText("0.2"));
        // Cleared once only: each later wait looks for a different opening text, so an earlier
        // refusal cannot satisfy it.
        messages.clear();
        onFx(() -> click(generate));
        // 0.2 is under the 0.25 ported minimum.
        assertEquals("The ported volume requested is below the minimum of 0.25 ft³", awaitMessage("The ported volume", 10));
        onFx(() -> {
            app.pnetVTextField.setText("2");
            app.frequencyTextField.setText("21");
        });
        onFx(() -> click(generate));
        // 21 is under the 22.0 ported minimum.
        assertEquals("The ported tunning frequency requested is below the minimum of 22.0 hZ.", awaitMessage("The ported tunning", 10));
        // A mounting depth of 1.5 with the other X12 specs is refused as invalid.
        onFx(() -> app.mountingDepthTextField.setText("1.5"));
        onFx(() -> click(generate));
        awaitMessage("The subwoofer physical parameters are invalid.", 10);
        // No run was accepted, so the table data stays empty.
        onFx(() -> assertTrue(app.data.isEmpty()));
    }

    @Test
    void generateSealedFillsTheTableWithSealedDesigns() throws Exception {
        pick("X12");
        onFx(() -> app.typeToggleGroup.selectToggle(app.sealedToggle));
        int count = generate();
        onFx(() -> {
            assertEquals(app.data.size(), count);
            assertTrue(count > 0);
            for (EnclosureRecommendation er : app.data) {
                assertTrue(er instanceof SealedEnclosureRecommendation);
                assertEquals(2, er.getStage());
                // Sealed results aim at the 1.25 volume the sealed toggle put in the field, within
                // 0.05.
                assertTrue(Math.abs(er.getNetVolume() - 1.25) <= 0.05);
            }
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    void filtersNarrowTheTableAndHeadersSortIt() throws Exception {
        pick("X12");
        // Second ported format, Double IP.
        onFx(() -> app.formatToggleGroup.selectToggle(app.toggleOption2));
        generate();
        onFx(() -> {
            int all = app.tableView.getItems().size();
            double width = app.data.get(0).widthProperty().get();
            // Filtering on the first row's width must keep some rows and drop others, and every
            // row left must match within 0.01.
            app.portedWidthFilterTextField.setText(String.valueOf(width));
            List<EnclosureRecommendation> shown = new ArrayList<>(app.tableView.getItems());
            assertTrue(shown.size() > 0 && shown.size() < all);
            for (EnclosureRecommendation er : shown) {
                assertEquals(width, er.widthProperty().get(), 0.01);
            }
            double portWidth = ((PortedEnclosureRecommendation) shown.get(0)).getPort().getWidth();
            // The port width filter is applied on top of the width filter, so both hold for the
            // rows left.
            app.portWidthFilterTextField.setText(String.valueOf(portWidth));
            for (Object er : app.tableView.getItems()) {
                assertEquals(portWidth, ((PortedEnclosureRecommendation) er).getPort().getWidth(), 0.01);
            }
            app.portedWidthFilterTextField.setText("");
            app.portWidthFilterTextField.setText("");
            // Empty filters show every row again.
            assertEquals(all, app.tableView.getItems().size());

            // Column index 2 is sorted by depth; walking the rows from Double.MAX_VALUE checks
            // that each depth is no larger than the one before it.
            TableColumn<EnclosureRecommendation, ?> depth = (TableColumn<EnclosureRecommendation, ?>) app.tableView.getColumns().get(2);
            depth.setSortType(TableColumn.SortType.DESCENDING);
            app.tableView.getSortOrder().add(depth);
            double previous = Double.MAX_VALUE;
            for (Object er : app.tableView.getItems()) {
                double d = ((EnclosureRecommendation) er).depthProperty().get();
                assertTrue(d <= previous);
                previous = d;
            }
        });
    }

    @Test
    void selectingAResultListsItsProductInfo() throws Exception {
        pick("X12");
        generate();
        selectRow(0);
        List<String> info = productInfo();
        // Joined so that each expected fragment, including tab and space indents, can be found by
        // contains.
        String text = String.join("\n", info);
        for (String line : List.of("-----Enclosure-----", "Dimension = ", "Net Volume = ", "Fb = ", "Port shape = ",
                "Port dim. = ", "Weight = ", "eBay Price = $", "Amazon Price = $", "-----Shipping-----",
                "Dimensional Weight = ", "Billable Weight = ", "Billable time = 90.0 mins.", "Production time = 90.0 mins.",
                "Material cost = $", "\tMDF: $", "Gross Profit = $", "Labor = $", "    CNC = $6.67", "    FAB = $30.00",
                "Profit = $")) {
            assertTrue(text.contains(line), line + " missing in\n" + text);
        }
    }

    @Test
    void makeEnclosureWritesOneDxfFilePerPart() throws Exception {
        pick("X12");
        generate();
        selectRow(0);
        Enclosure enclosure = onFx(() -> app.enclosureInfoListView.getEnclosure());
        app.printEnclosure(enclosure, dir.toString());
        // One regular file per enclosure part, with shipping parts in their own subfolder and
        // parts grouped by board thickness.
        Path root = dir.resolve(enclosure.getQRCodeFileName().replace("_", " "));
        List<String> written = new ArrayList<>();
        try (var files = Files.walk(root)) {
            files.filter(Files::isRegularFile).forEach(p -> written.add(root.relativize(p).toString()));
        }
        assertEquals(enclosure.getParts().size(), written.size());
        assertTrue(written.contains("3-4 MDF PARTS/BRACE.dxf"), written.toString());
        assertTrue(written.contains("SHIPPING/1-4 MDF PARTS/SHIPPING FLOOR AND ROOF.dxf"), written.toString());
        assertTrue(written.contains("SHIPPING/3-4 MDF PARTS/SHIPPING SIDE 2X.dxf"), written.toString());
        String back = Files.readString(root.resolve("3-4 MDF PARTS/BACK.dxf"));
        // Each DXF holds a single ENTITIES section that starts with a LINE and ends with ENDSEC
        // and EOF.
        assertTrue(back.startsWith("0\nSECTION\n2\nENTITIES\n0\nLINE") && back.endsWith("0\nENDSEC\n0\nEOF"));
    }

    @Test
    void ebayQuoteGoesToTheClipboard() throws Exception {
        pick("X12");
        generate();
        selectRow(0);
        String quote = clipboardAfter("Ebay Quote", "The ebay quote has been copied to the clipboard.");
        // The clipboard holds exactly the quote built by the info list: a header of stage, brand
        // and model, then the enclosure lines, with no Amazon price even though the product info
        // shows one.
        assertEquals(onFx(() -> app.enclosureInfoListView.getQuote()), quote);
        assertTrue(quote.startsWith("Stage 2 - Acme Audio X12\n-----Enclosure-----\nDimension = "));
        assertTrue(quote.endsWith(" + shipping to your destination as calculated by eBay."));
        assertFalse(quote.contains("Amazon"));
    }

    @Test
    void ebayListingPutsTheFilledTemplateOnTheClipboard() throws Exception {
        pick("X12");
        generate();
        selectRow(0);
        String html = clipboardAfter("Ebay Listing", "The ebay listing description has been copied to the clipboard.");
        // The brand and model appear in capitals in the listing heading.
        assertTrue(html.contains("PRObox V1 - Stage 2 Ported&nbsp;Enclosure"), html);
        assertTrue(html.contains("<h2>ACME AUDIO X12</h2>"));
        // The listing text must contain no "var" anywhere.
        assertFalse(html.contains("var"), html);
    }

    @Test
    void designateFavoriteSavesTheShownDesignOnce() throws Exception {
        pick("X12");
        generate();
        selectRow(0);
        EnclosureRecommendation shown = onFx(() -> app.enclosureInfoListView.getEnclosure().getRecommendationUsed());
        messages.clear();
        Button favorite = button("Designate Favorite");
        onFx(() -> click(favorite));
        awaitMessage("Enclosure saved as favorite.", 30);
        // The shown design is stored as one Ported row for X12.
        assertEquals(1, TestSupport.count("Ported", "X12"));
        String dimension = "Dimension = " + shown.getDimension() + " in.";
        TestSupport.await(() -> app.favoriteEnclosureInfoListView.getItems().contains(dimension), 60);

        selectRow(1);
        messages.clear();
        onFx(() -> click(favorite));
        awaitMessage("Enclosure saved as favorite.", 30);
        // Saving a second design for X12 still leaves a single Ported row.
        assertEquals(1, TestSupport.count("Ported", "X12"));

        // Specs typed by hand (model Unknown) are not saved, and that still counts as saved.
        assertTrue(onFx(() -> app.saveFavoriteER(TestSupport.twelveInch("Unknown", "Unknown"), new ArrayList<>(List.of(shown)))));
        assertEquals(1, TestSupport.count("Ported", "X12") + TestSupport.count("Ported", "UNKNOWN"));
    }

    /**
     * Selects the first result with exactly this width and height; a depth or port width of 0
     * matches any value. The sizes used are quarter and eighth steps, which doubles hold exactly,
     * so == is enough. If nothing matches, an AssertionError is thrown inside onFx.
     */
    private void selectDesign(double width, double height, double depth, double portWidth) throws Exception {
        onFx(() -> {
            for (EnclosureRecommendation er : app.data) {
                PortedEnclosureRecommendation per = (PortedEnclosureRecommendation) er;
                Dimensions d = per.getDimension();
                if (d.getWidth() == width && d.getHeight() == height && (depth == 0 || d.getDepth() == depth)
                        && (portWidth == 0 || per.getPort().getWidth() == portWidth)) {
                    app.tableView.getSelectionModel().select(per);
                    return;
                }
            }
            throw new AssertionError("no such design");
        });
    }

    @Test
    void designateAllStagesSavesStagesOneToThree() throws Exception {
        pick("X12");
        generate();
        Button all = button("Designate All Stages Favorite");
        // Stage 3 needs more room than this stage 2 design leaves at the deepest box.
        selectDesign(17.75, 13.0, 24.0, 1.375);
        messages.clear();
        onFx(() -> click(all));
        // When any stage fails, the run reports no combination and stores none of the stages, so
        // the count stays 0.
        awaitMessage("No combination found for all stages.", 60);
        assertEquals(0, TestSupport.count("Ported", "X12"));

        // A 20 by 15 design leaves room for stages 1 to 3, and each is saved as its own row.
        selectDesign(20, 15, 0, 0);
        messages.clear();
        onFx(() -> click(all));
        awaitMessage("Enclosures saved as favorite.", 60);
        try (Connection c = TestSupport.db()) {
            ResultSet rs = c.createStatement().executeQuery("SELECT Stage FROM Ported ORDER BY Stage");
            List<String> stages = new ArrayList<>();
            while (rs.next()) {
                stages.add(rs.getString(1));
            }
            // Stage is read as text, so the expected values are "1", "2" and "3".
            assertEquals(List.of("1", "2", "3"), stages);
        }
    }

    @Test
    void generateSealedFavoritesReportsSuccessAndFailedCounts() throws Exception {
        // Too much sealed volume for any box the batch tries.
        TestSupport.addSubwoofer("Acme Audio", "Boom Line", "Y10", 10, 9.25, 5.5, 0.1, 9.0, 0, 0);
        // No displacement: skipped and counted nowhere.
        TestSupport.addSubwoofer("Acme Audio", "Boom Line", "Z8", 8, 7.0, 4.0, 0, 0.5, 0, 0);
        onFx(() -> app.treeView.setRoot(app.loadSubwoofers()));
        // First item of the third menu, which saves sealed favorites for every subwoofer in the
        // tree.
        MenuItem batch = onFx(() -> ((MenuBar) ((BorderPane) app.mainBorderPane.getTop()).getTop()).getMenus().get(2).getItems().get(0));
        messages.clear();
        onFx(() -> batch.fire());
        // X12 succeeds and Y10 fails; Z8 is counted nowhere and gets no rows.
        assertEquals("Success = 1\nFailed = 1", awaitMessage("Success", 10));
        // X12 gets three Sealed rows from the one batch.
        assertEquals(3, TestSupport.count("Sealed", "X12"));
        assertEquals(0, TestSupport.count("Sealed", "Z8"));

        // A subwoofer with all three Single favorites is skipped the next time.
        messages.clear();
        onFx(() -> batch.fire());
        // X12 now counts neither way, and Y10 fails again.
        assertEquals("Success = 0\nFailed = 1", awaitMessage("Success", 10));
    }

    @Test
    void managementDoneReloadsTheTree() throws Exception {
        pick("X12");
        TestSupport.addSubwoofer("Deep Red", "Storm", "Z15", 15, 14, 7.5, 0.2, 2.0, 3.0, 30);
        // First item of the Subwoofer menu, which opens the subwoofer management window.
        MenuItem manage = onFx(() -> ((MenuBar) ((BorderPane) app.mainBorderPane.getTop()).getTop()).getMenus().get(1).getItems().get(0));
        onFx(() -> {
            // Queued before fire so that the Done press runs once the FX thread takes events again
            // after the management window has opened.
            Platform.runLater(SubwooferManagementTest::pressDone);
            manage.fire();
        });
        onFx(() -> {
            // After Done the tree is rebuilt, with the new brand second after Acme Audio, and the
            // spec fields are emptied.
            assertEquals("Deep Red", ((TreeItem<?>) app.treeView.getRoot().getChildren().get(1)).getValue());
            assertEquals("", app.sizeTextField.getText());
        });
        assertNotNull(onFx(() -> find(app.treeView.getRoot(), "Z15")));
    }

    @Test
    void droppedQrCodeIsReadAndItsEnclosureRebuiltAndSaved() throws Exception {
        Subwoofer x12 = onFx(() -> (Subwoofer) find(app.treeView.getRoot(), "X12").getValue());
        BOOMSealedEnclosure original = app.makeEnclosure(2, new SealedRestriction(new Dimensions(17, 15, 24),
                new DimensionLock(true, true, false), 1.25, 0.05, "Single", "carpet"), x12);
        Path image = dir.resolve("qr.jpg");
        Quatetec.writeQRCode(original.getQRCodeData(), image.toString());
        // Writing and then reading the QR image must return the same text that was encoded.
        String qrCode = Quatetec.readQRCode(image.toUri().toString());
        assertEquals(original.getQRCodeData(), qrCode);

        // As the drop handler does with eight fields.
        String[] data = qrCode.split(",");
        assertEquals(8, data.length);
        SealedRestriction sr = new SealedRestriction(new Dimensions(Double.valueOf(data[4]), Double.valueOf(data[5]),
                Double.valueOf(data[6])), new DimensionLock(true, true, true), Double.valueOf(data[7]), 0.1, data[3], "carpet");
        java.lang.reflect.Method findSub = Quatetec.class.getDeclaredMethod("findSubInTree", String.class, TreeItem.class);
        findSub.setAccessible(true);
        Subwoofer sub = onFx(() -> (Subwoofer) findSub.invoke(app, data[0], app.treeView.getRoot()));
        BOOMSealedEnclosure rebuilt = app.makeEnclosure(Integer.valueOf(data[1]), sr, sub);
        // The rebuilt enclosure has the same dimensions as the original.
        assertEquals(original.getRecommendationUsed().getDimension().toString(), rebuilt.getRecommendationUsed().getDimension().toString());
        app.printEnclosure(rebuilt, dir.toString());
        assertTrue(Files.exists(dir.resolve(rebuilt.getQRCodeFileName().replace("_", " ") + "/3-4 MDF PARTS/BRACE.dxf")));

        Path blank = dir.resolve("blank.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", blank.toFile());
        // An image with no QR code reads as null.
        assertEquals(null, Quatetec.readQRCode(blank.toUri().toString()));
    }
}
