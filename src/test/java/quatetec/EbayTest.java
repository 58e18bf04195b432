/*
 * Drives the eBay listing jobs against a fresh working directory and database. Each test starts
 * the program and saves one stage 2 ported and one stage 1 sealed favorite of the same twelve-inch
 * subwoofer. It then edits the Ported and Sealed tables directly through JDBC, setting item
 * numbers or adding favorites whose model is absent. The insert and update tests read favorites
 * back through the application's query methods and check the CSV rows they produce. The link test
 * opens the Item Link window on the JavaFX thread, reads its table, and feeds it report and result
 * files.
 */
package quatetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static quatetec.TestSupport.awaitMessage;
import static quatetec.TestSupport.messages;
import static quatetec.TestSupport.onFx;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The eBay jobs: the listing files with their QR images, and the Item Link window with its
 * synchronizations. Each starts from one ported stage 2 and one sealed stage 1 favorite of X12.
 */
class EbayTest {

    Path dir;
    /**
     * Running program: its makeEnclosure, saveFavoriteER and query methods are what the tests
     * exercise, and its profiters, ebay and paypal fields feed every price.
     */
    Quatetec app;
    /**
     * Primary stage, kept so the teardown can hide it after each test.
     */
    Stage stage;

    @BeforeEach
    void saveFavorites() throws Exception {
        dir = TestSupport.freshWorkingDir();
        TestSupport.addX12();
        app = TestSupport.startProgram();
        stage = app.primaryStage;
        Subwoofer x12 = TestSupport.twelveInch("Acme Audio", "X12");
        // Ported restriction: a 20 x 15 box with depth unlocked up to 24, a target net volume of
        // 2.0 ± 0.05, tuning 33 ± 0.25 and port width 4; getRecommendationUsed takes the design
        // the built enclosure settled on.
        EnclosureRecommendation ported = app.makeEnclosure(2, new PortedRestriction(new Dimensions(20, 15, 24),
                new DimensionLock(true, true, false), 2.0, 0.05, 33, 0.25, 4, "Single", "carpet"), x12).getRecommendationUsed();
        EnclosureRecommendation sealed = app.makeEnclosure(1, new SealedRestriction(new Dimensions(17, 15, 24),
                new DimensionLock(true, true, false), 1.25, 0.05, "Single", "carpet"), x12).getRecommendationUsed();
        // saveFavoriteER takes a list, so each recommendation is wrapped on its own; true means it
        // was stored.
        assertTrue(app.saveFavoriteER(x12, new ArrayList<>(List.of(ported))));
        assertTrue(app.saveFavoriteER(x12, new ArrayList<>(List.of(sealed))));
    }

    @AfterEach
    void close() throws Exception {
        // Stage calls must run on the FX thread, so hiding goes through onFx.
        onFx(() -> stage.hide());
    }

    /**
     * Sets EbayItemNumber on every row of the chosen table, since the statement has no WHERE; any
     * table name other than Ported selects Sealed.
     */
    private static void setItemNumber(String table, String number) throws Exception {
        try (Connection c = TestSupport.db()) {
            PreparedStatement s = c.prepareStatement("Ported".equals(table) ? "UPDATE Ported SET EbayItemNumber = ?"
                    : "UPDATE Sealed SET EbayItemNumber = ?");
            s.setString(1, number);
            s.executeUpdate();
        }
    }

    /**
     * Returns the first row the query yields, with no ordering, so the link test calls it while
     * each table holds just its one favorite.
     */
    private static String itemNumber(String table) throws Exception {
        try (Connection c = TestSupport.db()) {
            ResultSet rs = c.createStatement().executeQuery("Ported".equals(table) ? "SELECT EbayItemNumber FROM Ported"
                    : "SELECT EbayItemNumber FROM Sealed");
            rs.next();
            return rs.getString(1);
        }
    }

    /** A favorite of a model that is no longer in the tree. */
    private static void addOrphan(String table, String itemNumber) throws Exception {
        // The subwoofer ID GONE matches no model, so these rows let the tests check that favorites
        // outside the tree stay off the insert and update lists whatever their item number.
        try (Connection c = TestSupport.db()) {
            PreparedStatement s = c.prepareStatement("Ported".equals(table)
                    ? "INSERT INTO Ported(Stage, Format, SubwooferID, Width, Height, Depth, PortWidth, NetVolume, FB, EbayItemNumber) "
                            + "VALUES('2', 'Single', 'GONE', 20, 15, 17, 4, 2, 33, ?)"
                    : "INSERT INTO Sealed(Stage, Format, SubwooferID, Width, Height, Depth, NetVolume, EbayItemNumber) "
                            + "VALUES('1', 'Single', 'GONE', 17, 15, 16, 1.25, ?)");
            s.setString(1, itemNumber);
            s.executeUpdate();
        }
    }

    /** The CSV columns of a listing row, the quoted description counted as one. */
    private static String[] columns(String row) {
        // Each double-quoted field, where a doubled quote stands for one quote, becomes one
        // placeholder so commas inside the HTML do not split it; limit -1 keeps trailing empty
        // columns, e.g. a,"x,y", gives three columns: a, DESCRIPTION and an empty one.
        return row.replaceAll("\"(?:[^\"]|\"\")*\"", "DESCRIPTION").split(",", -1);
    }

    @Test
    void newListingFileListsFavoritesWithoutItemNumberAndWritesTheirQrCodes() throws Exception {
        setItemNumber("Sealed", "");
        addOrphan("Sealed", "");
        // The ported favorite has no number and the sealed one a blank number, so both count as
        // unlisted, while the blank-numbered orphan is dropped, giving 2.
        ArrayList<Enclosure> enclosures = app.getPortedEnclosuresForInsert();
        enclosures.addAll(app.getSealedEnclosuresForInsert());
        assertEquals(2, enclosures.size());
        // The ported list is read first, so index 0 is the ported favorite.
        String ported = enclosures.get(0).generateInsertEbayFX(app.profiters, app.ebay, app.paypal);
        assertTrue(ported.startsWith("Add,50564,169416,STAGE 2 - PORTED SUBWOOFER MDF ENCLOSURE FOR ACME AUDIO X12 SUB BOX,\"<div>"), ported);
        assertTrue(ported.contains("<h2>ACME AUDIO X12</h2>") && !ported.contains("var"));
        String[] columns = columns(ported);
        // With the description folded, the row has 27 columns; column 7 is the SKU, and column 12
        // must equal calculateSellingPrice exactly once parsed back.
        assertEquals(27, columns.length);
        assertEquals("X12_2_PORTED_SINGLE", columns[7]);
        assertEquals(enclosures.get(0).calculateSellingPrice(app.profiters, app.ebay, app.paypal), Double.parseDouble(columns[12]));
        assertEquals("22.0", columns[24]);
        assertTrue(enclosures.get(1).generateInsertEbayFX(app.profiters, app.ebay, app.paypal)
                .contains(",Boxmaker Audio,X12_1_SEALED_SINGLE,1000,"));

        for (Enclosure encl : enclosures) {
            // Each QR image goes under the working directory's qrcodes folder and is decoded back
            // from a file URI, so the round trip must return the exact data string.
            String path = System.getProperty("user.dir") + "/qrcodes/" + encl.getQRCodeFileName() + ".jpg";
            Quatetec.writeQRCode(encl.getQRCodeData(), path);
            assertEquals(encl.getQRCodeData(), Quatetec.readQRCode(new File(path).toURI().toString()));
        }

        // Once the ported favorite has a number it leaves the insert list, leaving only the sealed
        // one.
        setItemNumber("Ported", "110000000001");
        assertEquals(1, app.getPortedEnclosuresForInsert().size() + app.getSealedEnclosuresForInsert().size());
    }

    @Test
    void updateListingFileRevisesFavoritesWithAnItemNumber() throws Exception {
        setItemNumber("Ported", "110000000001");
        // Only the saved ported favorite is revised: the sealed one has no number and the numbered
        // orphan has no model, so one enclosure remains.
        addOrphan("Ported", "990000000009");
        ArrayList<Enclosure> enclosures = app.getPortedEnclosuresForUpdate();
        enclosures.addAll(app.getSealedEnclosuresForUpdate());
        assertEquals(1, enclosures.size());
        String row = enclosures.get(0).generateUpdateEbayFX(app.profiters, app.ebay, app.paypal);
        assertTrue(row.startsWith("Revise,110000000001,Acme Audio,X12_2_PORTED_SINGLE,50564,169416,GTC,"), row);
        assertEquals(21, columns(row).length);
        // A stage 2 single ported revise row ends with a zero column and ten image links joined by
        // |.
        assertTrue(row.endsWith(",0,http://media.example/ebay/pro-ported-single/1.jpg|http://media.example/ebay/pro-ported-single/2.jpg"
                + "|http://media.example/ebay/pro-ported-single/3.jpg|http://media.example/ebay/pro-ported-single/4.jpg"
                + "|http://media.example/ebay/pro-ported-single/5.jpg|http://media.example/ebay/pro-ported-single/6.jpg"
                + "|http://media.example/ebay/pro-ported-single/7.jpg|http://media.example/ebay/pro-ported-single/8.jpg"
                + "|http://media.example/ebay/pro-ported-single/9.jpg|http://media.example/ebay/pro-ported-single/10.jpg"), row);

        // No Linkage row: the item number reads N/A and no revise row is made.
        BOOMPortedEnclosure encl = (BOOMPortedEnclosure) enclosures.get(0);
        // After this call the getter follows the Linkage table by SKU: with no row it gives no
        // revise row, and once a row is inserted it returns that row's number without another set
        // call.
        encl.setEbayItemNumber(encl.getEbayItemNumber());
        assertNull(encl.generateUpdateEbayFX(app.profiters, app.ebay, app.paypal));
        try (Connection c = TestSupport.db()) {
            PreparedStatement s = c.prepareStatement("INSERT INTO Linkage(SKU, ebayItemNumber) VALUES(?, ?)");
            s.setString(1, encl.getSKU());
            s.setString(2, "220000000002");
            s.executeUpdate();
        }
        assertEquals("220000000002", encl.getEbayItemNumber());
    }

    @Test
    void itemLinkListsFavoritesAndStoresChangedNumbers() throws Exception {
        setItemNumber("Ported", "110000000001");
        List<String> shown = new ArrayList<>();
        // The controller's constructor opens the Item Link window, so a task queued with runLater
        // just before it runs on the FX thread afterwards, finds the window by title, records each
        // row as model|stage|type|format|number and closes it.
        EbayItemLinkController link = onFx(() -> {
            Platform.runLater(() -> {
                // The window list is copied because closing a stage changes it during the loop.
                for (Window w : new ArrayList<>(Window.getWindows())) {
                    if (w instanceof Stage && "eBay Item Link".equals(((Stage) w).getTitle())) {
                        TableView<?> table = (TableView<?>) ((BorderPane) w.getScene().getRoot()).getCenter();
                        for (Object o : table.getItems()) {
                            EbayItemLinkController.Record r = (EbayItemLinkController.Record) o;
                            shown.add(String.join("|", r.subwooferModelProperty().get(), r.stageProperty().get(),
                                    r.typeProperty().get(), r.formatProperty().get(), String.valueOf(r.ebayItemNumberProperty().get())));
                        }
                        ((Stage) w).close();
                    }
                }
            });
            return new EbayItemLinkController();
        });
        // The sealed favorite has no number yet, which String.valueOf shows as null.
        assertEquals(List.of("X12|2|PORTED|Single|110000000001", "X12|1|SEALED|Single|null"), shown);

        EbayItemLinkController.Record sealed = link.data.get(1);
        // setEbayitemNumber picks the table from the type and writes both the database and the
        // row's property; a type with no table, such as BANDPASS, returns false and changes
        // nothing.
        assertTrue(onFx(() -> sealed.setEbayitemNumber(sealed.typeProperty().get(), "330000000003")));
        assertEquals("330000000003", itemNumber("Sealed"));
        assertEquals("330000000003", sealed.ebayItemNumberProperty().get());
        assertFalse(onFx(() -> sealed.setEbayitemNumber("BANDPASS", "1")));

        // A blank line and a short row are skipped, not the end of the synchronization.
        File report = TestSupport.tempFile(".csv", "Line,ItemID,a,b,c,d,e,f,CustomLabel\n"
                + "\n0,770000000007\n"
                + "1,440000000004,a,b,c,d,e,f,X12_2_PORTED_SINGLE\n"
                + "2,550000000005,a,b,c,d,e,f,X12_2_BANDPASS_SINGLE\n"
                + "3,660000000006,a,b,c,d,e,f,NO-SKU\n");
        // messages collects status texts; clearing it first makes awaitMessage wait for this run's
        // message rather than an earlier one.
        messages.clear();
        // Report rows are matched on the CustomLabel column as SKU; only X12_2_PORTED_SINGLE names
        // a favorite, so one number is stored and the table row is refreshed too.
        onFx(() -> link.synchrobizeEbayItemIDs(report));
        assertEquals("1 eBay item numbers were updated on the database.", awaitMessage("1 eBay", 10));
        assertEquals("440000000004", itemNumber("Ported"));
        assertEquals("440000000004", link.data.get(0).ebayItemNumberProperty().get());

        File result = TestSupport.tempFile(".csv", "Line,Action,Status,a,b,c,d,e,f,ItemID\n"
                + "\n0,Revise\n"
                + "1,Revise,Failure,a,b,c,d,e,f,440000000004\n"
                + "2,Revise,Success,a,b,c,d,e,f,330000000003\n"
                + "3,Revise,Failure,a,b,c,d,e,330000000003\n");
        messages.clear();
        // A Failure for the ported number blanks it, the Success row leaves the sealed number as
        // it was, and the short last row is skipped.
        onFx(() -> link.synchrobizeUpdateResult(result));
        awaitMessage("1 eBay item numbers were updated on the database.", 10);
        assertEquals("", itemNumber("Ported"));
        assertEquals("330000000003", itemNumber("Sealed"));
    }
}
