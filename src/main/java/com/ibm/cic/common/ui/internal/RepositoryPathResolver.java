/*
 * Turns a user-entered path into a repository in the default RepositoryGroup in two phases.
 * resolveLocation classifies the path into a kind and a location, and obtainRepository acts on
 * that kind: it reports an error, asks about and creates a directory, or builds repository info
 * and then adds or creates the repository. Error text, the created flag and the creation status
 * live in fields that each public call resets first, so the getters describe only the latest call,
 * and overlapping calls overwrite each other. The silent flag chooses between storing an error
 * message and showing a blocking dialog on the UI thread.
 */
package com.ibm.cic.common.ui.internal;

import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class RepositoryPathResolver {

    /**
     * Set when the path is empty, rejected, or classification threw; obtainRepository reports it
     * as "could not find destination".
     */
    private static final int KIND_UNKNOWN = 0;
    private static final int KIND_NON_ABSOLUTE_LOCATION = 1;
    private static final int KIND_DIRECTORY_REPOSITORY = 2;
    /**
     * A location that the group does not accept as a repository but that can be created: an
     * absolute local path or a UNC-style path.
     */
    private static final int KIND_CREATE_DIRECTORY_REPOSITORY = 3;
    private static final int KIND_REMOTE_REPOSITORY = 4;
    
    private final Shell parentShell;
    
    /**
     * Set only in silent mode and only on failure; it stays null after a successful call.
     */
    private String errorMessage;
    /**
     * Set only when obtainRepository creates a directory with mkdirs and the location then exists
     * as a directory.
     */
    private boolean created = false;
    
    private int kind = KIND_UNKNOWN;
    private String location;
    /**
     * Assigned only for the create kind, or through setRepositoryStatus; it is null after other
     * kinds.
     */
    private IStatus repStatus;
    
    public RepositoryPathResolver(Shell shell) {
        super();
        parentShell = shell;
    }

    /**
     * Probes the path as a new repository and may create the directory for it.
     */
    public IRepository getRepository(String path, String title, boolean mustBeWritable, boolean silent) {
        kind = KIND_UNKNOWN;
        location = null;
        errorMessage = null;
        created = false;
        repStatus = null;
        
        resolveLocation(path, false);
        
        return obtainRepository(title, mustBeWritable, silent);
    }

    public IRepository getRepositoryNoCreate(String path, String title, boolean mustBeWritable, boolean silent) {
        kind = KIND_UNKNOWN;
        location = null;
        errorMessage = null;
        created = false;
        repStatus = null;
        
        // The create kind is turned into UNKNOWN here, so a path the group does not accept as an
        // existing repository fails with "could not find destination" instead of creating a
        // directory.
        resolveLocation(path, true);
        if (kind == KIND_CREATE_DIRECTORY_REPOSITORY) {
            kind = KIND_UNKNOWN;
        }
        
        return obtainRepository(title, mustBeWritable, silent);
    }

    
    public String getErrorMessage() {
        return errorMessage;
    }
    
    public boolean wasCreated() {
        return created;
    }

    private void resolveLocation(String path, boolean existingRep) {
        try {
            // An empty path leaves the kind UNKNOWN. A null path throws here and is caught below,
            // with the same result.
            if (path.length() > 0) {
                if (path.startsWith("https://") || path.startsWith("http://") || path.startsWith("ftp://")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    URL u = new URL(path);
                    if (u.getHost().length() > 0) {
                    	boolean isRepDir = false;
                    	if (existingRep) {
                    		isRepDir = isRepositoryDirForExistingRep(path);
                    	}
                    	else {
                    		isRepDir = isRepositoryDirForNewRep(path);
                    	}
                    	if (isRepDir) {
                    		location = path;
                    		kind = KIND_REMOTE_REPOSITORY;
                    	}
                    }
                }
                else if (path.startsWith("//") || path.startsWith("\\\\")) { //$NON-NLS-1$ //$NON-NLS-2$
                	location = path;
                	boolean isRepDir = false;
                	if (existingRep) {
                		isRepDir = isRepositoryDirForExistingRep(path);
                	}
                	else {
                		isRepDir = isRepositoryDirForNewRep(path);
                	}
                	if (isRepDir) {
                		kind = KIND_DIRECTORY_REPOSITORY;
                	}
                	else {
                		kind = KIND_CREATE_DIRECTORY_REPOSITORY;
                	}
                }
                else {
                    // Local paths: an accepted path becomes DIRECTORY, a rejected absolute one
                    // becomes CREATE, and a rejected relative one such as "repo" becomes
                    // NON_ABSOLUTE with no location.
                    File dir = new File(path);
                    
                    //	see whether we can find this dir or file
                    boolean isRepDir = false;
                    if (existingRep) {
                    	isRepDir = isRepositoryDirForExistingRep(path);
                    }
                    else {
                    	isRepDir = isRepositoryDirForNewRep(path);
                    }
                    if (isRepDir) {
                        location = path;
                        kind = KIND_DIRECTORY_REPOSITORY;
                    }
                    else {
                        // see whether its absolutely pathed
                        if (dir.isAbsolute() || isRelativelyAbsoluteOnWindows(dir)) {
                            location = path;
                            kind = KIND_CREATE_DIRECTORY_REPOSITORY;
                        }
                        else {
                            location = null;
                            kind = KIND_NON_ABSOLUTE_LOCATION;
                        }
                    }
                }
            }
         } catch (Throwable t) {
            ExceptionUtil.debugLogToReview(t);
            kind = KIND_UNKNOWN;
            location = null;
        }
    }
    
    // A path is relative but absolute if on windows and starts with "\" or "/". 
    private boolean isRelativelyAbsoluteOnWindows(File dir) {
       	// This applies only where the separator is a backslash. There "\temp" is not absolute to
       	// File because it has no drive, but it still names a fixed place. charAt(0) is safe
       	// because the caller already checked that the path is not empty.
       	if (File.separatorChar == '\\') {
       		int first = dir.getPath().charAt(0);
            if (first == '\\' || first == '/') {
            	return true;
            }
       	}
       	return false;
    }
    
    
    /**
     * Each error branch stores a message or opens a dialog and returns null. Otherwise repInfo is
     * built and then turned into a repository below.
     */
    private IRepository obtainRepository(String title, boolean mustBeWritable, boolean silent) {
        IRepositoryInfo repInfo = null;
        switch (kind) {
            case KIND_REMOTE_REPOSITORY:
            	// A remote location is always rejected when it must be writable.
            	if (mustBeWritable) {
            		if (silent) {
            			errorMessage = Messages.RepositoryPathResolver_directoryNotwriableErrorMessage;
            		}
            		else {
            			openError(Messages.RepositoryPathResolver_invalidDestinationErrorTitle, Messages.RepositoryPathResolver_directoryNotwriableErrorMessage);
            		}
            		return null;
            	}
                repInfo = RepositoryUtils.createRepInfoForExistingRepository(RepositoryGroup.getDefault(), title, null, null, location, null);
                break;
            case KIND_DIRECTORY_REPOSITORY:
                // A writable location uses new-repository info; otherwise it uses
                // existing-repository info with the given title.
                if (mustBeWritable) {
                	repInfo = RepositoryUtils.createRepInfoForNewRepository(location);
                }
                else {
                	repInfo = RepositoryUtils.createRepInfoForExistingRepository(RepositoryGroup.getDefault(), title, null, null, location, null);
                }
                break;
            case KIND_CREATE_DIRECTORY_REPOSITORY:
                boolean doCreate = true;
                // In silent mode the directory is created without asking.
                if (!silent) {
                    // Ask the user for their repository, solicit their approval for creation of the new repository.
                    doCreate = openQuestion(Messages.RepositoryPathResolver_createDirectoryConfirmationTitle, 
                                            Messages.RepositoryPathResolver_createDirectoryConfirmationMessage);
                }
                if (doCreate) {
                    File dir = new File(location);
                    dir.mkdirs();
                    // Success is judged by isDirectory, not by the return value of mkdirs, so a
                    // directory that already existed also passes and sets created.
                    if (dir.isDirectory()) {
                        // Successfully created the directory
                        created = true;
                    }
                    else {
                        // Failed to create the directory
                        if (silent) {
                            errorMessage = Messages.RepositoryPathResolver_couldNotCreateDirectoryErrorMessage;
                        }
                        else {
                            openError(Messages.RepositoryPathResolver_invalidDestinationErrorTitle, Messages.RepositoryPathResolver_couldNotCreateDirectoryErrorMessage);
                        }
                        return null;
                    }
                } // else just go ahead and create the repository info without the physical location
                if (mustBeWritable) {
                	repInfo = RepositoryUtils.createRepInfoForNewRepository(location);
                }
                else {
                	repInfo = RepositoryUtils.createRepInfoForExistingRepository(RepositoryGroup.getDefault(), title, null, null, location, null);
                }
                break;
            case KIND_NON_ABSOLUTE_LOCATION:
                if (silent) {
                    errorMessage = Messages.RepositoryPathResolver_destinationPathNotAbsoluteErrorMessage;
                }
                else {
                    openError(Messages.RepositoryPathResolver_invalidDestinationErrorTitle, Messages.RepositoryPathResolver_destinationPathNotAbsoluteErrorMessage);
                }
                return null;
            case KIND_UNKNOWN:
                if (silent) {
                    errorMessage = Messages.RepositoryPathResolver_couldNotFindDestinationErrorMessage;
                }
                else {
                    openError(Messages.RepositoryPathResolver_invalidDestinationErrorTitle, Messages.RepositoryPathResolver_couldNotFindDestinationErrorMessage);
                }
                return null;
        }
        
        IRepository repository = null;
        try {
            // For the create kind, the group's canCreateRepository status is kept for
            // getRepositoryStatus. If it is not OK, no repository is created and null is returned
            // without an error message.
            if (kind == KIND_CREATE_DIRECTORY_REPOSITORY) {
            	// Set the status.
            	repStatus = RepositoryGroup.getDefault().canCreateRepository(repInfo);

            	if (repStatus.isOK()) {
            		repository = RepositoryGroup.getDefault().createRepository(repInfo);            		
            	}
            } else {
                repository = RepositoryGroup.getDefault().addExistingRepository(repInfo, true);
            }
            
            // After a failed add or creation, the descriptor, type and version are cleared from
            // repInfo. Adding is then retried with false as the second argument, except for the
            // create kind, which stays null.
            if (repository == null) {
                repInfo.setRepositoryDescriptor(null);
                repInfo.setType(null);
                repInfo.setVersion(null);
                if (kind != KIND_CREATE_DIRECTORY_REPOSITORY) {
                    repository = RepositoryGroup.getDefault().addExistingRepository(repInfo, false);
                }
            }
        } catch (Throwable t) {
            ExceptionUtil.debugLogToReview(t);
            t.printStackTrace();
            if (silent) {
                errorMessage = Messages.RepositoryPathResolver_couldNotFindDestinationErrorMessage;
            }
            else {
                openError(Messages.RepositoryPathResolver_invalidDestinationErrorTitle, Messages.RepositoryPathResolver_couldNotFindDestinationErrorMessage);
            }
        }
        
        return repository;
    }


    /**
     * syncExec runs the dialog on the UI thread and blocks the caller until the dialog closes, so
     * this also works from background threads.
     */
    private void openError(final String title, final String message) {
        DisplayKeeper.INSTANCE.getDisplay().syncExec(new Runnable() {
            public void run() {
                MessageDialog.openError(parentShell, title, message);
            }
        });
    }

    private boolean openQuestion(final String title, final String question) {
        // The one-element array carries the answer out of the Runnable, because captured locals
        // must be final.
        final boolean[] retval = new boolean[1];
        DisplayKeeper.INSTANCE.getDisplay().syncExec(new Runnable() {
            public void run() {
                retval[0] = MessageDialog.openQuestion(parentShell, title, question);
            }
        });
        return retval[0];
    }
    
    /**
     * Asks the default group whether it would accept loc as an existing repository, without adding
     * it.
     */
    private boolean isRepositoryDirForExistingRep(String loc) {
    	RepositoryGroup group = RepositoryGroup.getDefault();
    	IRepositoryInfo repInfo = RepositoryUtils.createRepInfoForExistingRepository(group, loc);
    	return group.canAddExistingRepository(repInfo, null).isOK();
    }
    
    /**
     * Builds new-repository info but still asks canAddExistingRepository, so the two probes differ
     * only in the kind of info they pass.
     */
    private boolean isRepositoryDirForNewRep(String loc) {
    	IRepositoryInfo repInfo = RepositoryUtils.createRepInfoForNewRepository(loc);
    	return RepositoryGroup.getDefault().canAddExistingRepository(repInfo, null).isOK();
    }
    
    public IStatus getRepositoryStatus() {
    	return repStatus;
    }
    
	/**
	 * Replaces the stored status and returns the value it was given.
	 */
	public IStatus setRepositoryStatus(IStatus newStatus) {
		repStatus=newStatus;
		return repStatus;
	}
}
