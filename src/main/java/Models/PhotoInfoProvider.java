/*
 * Builds ordered galleries of PhotoInfo objects read from JSON files in a customer's or
 * treatment's scan folder. loadScansInFolder lists the files, sorts them newest-modified first,
 * parses each one, and keeps either all photos or only one document type. The four loadScansFor*
 * overloads only choose the folder and whether filtering applies. Galleries loaded from disk have
 * an empty title, while buildFromPhotoInfo wraps a single photo under the title "Document".
 */
package Models;

import Models.Objects.Customer;
import Models.Objects.GedDocType;
import Models.Objects.PhotoInfo;
import Models.Objects.Treatment;

import android.content.Context;

import fr.dornebex.albusmobile.Helpers.ExtensionFileNameFilter;
import fr.dornebex.albusmobile.Helpers.Helper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONObject;

public class PhotoInfoProvider {

    private String galleryTitle;

    public final String getGalleryTitle() {
        return galleryTitle;
    }

    /**
     * index is zero-based. For example, title "Scans", index 0 and three photos give "Scans 1/3".
     */
    public final String getIndexedGalleryTitle(int index) {
        return String.format("%s %d/%d", galleryTitle, index + 1, photosInfos.size());
    }

    /**
     * The position label is shown only when there are at least two photos.
     */
    public boolean isImageIndexDisplayed() {
        return photosInfos.size() > 1;
    }

    /**
     * Insertion order is display order, so the sort in loadScansInFolder decides what is shown
     * first.
     */
    private ArrayList<PhotoInfo> photosInfos;

    public PhotoInfoProvider(String galleryTitle) {
        this.galleryTitle = galleryTitle;
        photosInfos = new ArrayList<PhotoInfo>();
    }

    public void AddPhotoInfo(PhotoInfo photoInfo) {
        photosInfos.add(photoInfo);
    }

    /**
     * Returns a new array each time, so changing the array does not change the list; the PhotoInfo
     * objects themselves are shared.
     */
    public PhotoInfo[] getPhotoInfos() {

        PhotoInfo[] photoInfoTable = new PhotoInfo[photosInfos.size()];
        photosInfos.toArray(photoInfoTable);

        return photoInfoTable;
    }

    public static PhotoInfoProvider loadScansInFolder(Context context, String path, GedDocType.eGedDocType gedDocTypeToLoad, boolean filterPhotos) {

        // Only files accepted by a filter built with the extension "json" are read.
        ExtensionFileNameFilter filter = new ExtensionFileNameFilter("json");

        PhotoInfoProvider photoInfoProvider = new PhotoInfoProvider("");

        File directory = new File(path);

        // listFiles returns null when the path is not a readable directory; an empty gallery is
        // then returned.
        File[] files = directory.listFiles(filter);

        if (files != null) {

            // Most recently modified first
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {

                    // Sorts newest first. For example, lhs modified at 2000 and rhs at 1000 gives
                    // -1, so lhs comes before rhs.
                    if (lhs.lastModified() > rhs.lastModified())
                            return -1;

                    if (lhs.lastModified() < rhs.lastModified())
                            return 1;
                    else
                            return 0;
                }
            });

            ArrayList<String> lf = new ArrayList<String>();

            for (File file : files) {
                lf.add(file.getAbsolutePath());
            }

            for (String fileName : lf) {

                try {
                    JSONObject jsonObject = new JSONObject(Helper.ReadInFile(context, fileName, true));
                    PhotoInfo photoInfo = PhotoInfo.buildFromJSONObject(jsonObject);

                    // When filterPhotos is false the gedDocTypeToLoad argument is ignored, which
                    // is why the unfiltered overloads pass AttestationAMC only to fill the
                    // parameter.
                    if (filterPhotos) {
                        if (photoInfo.getImageDataInfo().getType() == gedDocTypeToLoad)
                                photoInfoProvider.AddPhotoInfo(photoInfo);

                    } else {
                        photoInfoProvider.AddPhotoInfo(photoInfo);
                    }

                } catch (Exception ex) {

                    // A file that cannot be read or parsed is reported and skipped, and the
                    // remaining files still load.
                    Helper.ShowException(ex, context);
                }
            }

        }

        return photoInfoProvider;
    }

    public static PhotoInfoProvider loadScansForCustomer(
            Context context,
            Customer customer) {

        // Unfiltered: every scan in the customer's folder is returned.
        return loadScansInFolder(
                context,
                Helper.getScanFolderPathForCustomer(context, customer.getKey()),
                GedDocType.eGedDocType.AttestationAMC, false);
    }


    public static PhotoInfoProvider loadScansForCustomer(
            Context context,
            Customer customer,
            GedDocType.eGedDocType gedDocTypeToLoad) {

        // Filtered: only scans whose type equals gedDocTypeToLoad are kept.
        return loadScansInFolder(
                context,
                Helper.getScanFolderPathForCustomer(context, customer.getKey()),
                gedDocTypeToLoad, true);
    }

    public static PhotoInfoProvider loadScansForTreatment(
            Context context,
            Treatment treatment,
            Customer customer) {

        // Unfiltered: every scan in this treatment's folder for the customer is returned.
        return loadScansInFolder(
                context,
                Helper.getTreatmentFolderPathForCustomer(context, customer.getKey(), treatment.getKey()),
                GedDocType.eGedDocType.AttestationAMC, false);
    }

    public static PhotoInfoProvider loadScansForTreatment(
            Context context,
            Treatment treatment,
            Customer customer,
            GedDocType.eGedDocType gedDocTypeToLoad) {

        return loadScansInFolder(
                context,
                Helper.getTreatmentFolderPathForCustomer(context, customer.getKey(), treatment.getKey()),
                gedDocTypeToLoad, true);
    }

    /**
     * Builds a one-photo gallery directly in memory, without reading any folder.
     */
    public static PhotoInfoProvider buildFromPhotoInfo(PhotoInfo photoInfo) {

        String title = "Document";
        PhotoInfoProvider photoInfoProvider = new PhotoInfoProvider(title);
        photoInfoProvider.photosInfos.add(photoInfo);

        return photoInfoProvider;
    }
}
