/*
 * Holds one report's name and file path, plus a list of child report files. add builds each child,
 * stores it and returns it, so callers can add entries to the child as well. The no-argument form
 * has an empty name and path. Children keep their insertion order, and duplicates are allowed.
 */
package beldetia.formats.documents.jchemoffice;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores out what to generate based on one single report file.
 *
 */
class ReportFile {

    private final List<ReportFile> _reports = new ArrayList<ReportFile>();
    private final String _filePath;
    private final String _name;

    ReportFile() {
        _filePath = "";
        _name = "";
    }

    ReportFile(String name, String filePath) {
        _filePath = filePath;
        _name = name;
    }

    String getFile() {
        return _filePath;
    }

    String getName() {
        return _name;
    }

    ReportFile add(String name, String filePath) {
        ReportFile file = new ReportFile(name, filePath);
        _reports.add(file);
        return file;
    }

    Iterable<ReportFile> getReports() {
        return _reports;
    }

    int Size() {
        return _reports.size();
    }

    /**
     * An index outside 0 to Size()-1 makes the list throw IndexOutOfBoundsException.
     */
    ReportFile get(int index) {
        return _reports.get(index);
    }

    void clear() {
        _reports.clear();
    }
}
