/*
 * Creates a directory and any missing parents. It recurses from the leaf upward, so each parent
 * exists before its child is made. The directory given at construction acts as a stop point: if
 * that directory is itself missing, creation fails instead of making it. For example, making
 * /a/b/c with stop /a fails when /a is absent. Success is judged only by whether the path exists
 * as a directory at the end.
 */
package jp.solretia.onboard.camera;

import java.io.File;

class DirectoryCreator {

    final AbstractCameraService service;
    File directory;

    DirectoryCreator(AbstractCameraService service, File directory) {
        this.service = service;
        this.directory = directory;
    }

    boolean ensureDirectory(File path) {
        if (path.exists() && path.isDirectory()) return true;
        if (path.exists() && !path.isDirectory()) {
            // 同名のファイルが存在する。
        }

        // 存在しない場合は親側から存在確認と作成(親側が存在しない場合もあるので)
        File parentDirectory = path.getParentFile();
        if (parentDirectory == null) return false;

        if (!parentDirectory.exists() || !parentDirectory.isDirectory()) {
            if (parentDirectory.equals(this.directory)) return false;

            // 親側作成失敗時は中断
            DirectoryCreator creator = new DirectoryCreator(this.service, this.directory);
            if (!creator.ensureDirectory(parentDirectory)) return false;
        }
        try {
            path.mkdir();
        } catch (SecurityException ex) {
            // 自身が作成失敗
        }
        // A file with the same name, or a mkdir that fails or is refused, leaves this false.
        return (path.exists() && path.isDirectory());
    }

}
