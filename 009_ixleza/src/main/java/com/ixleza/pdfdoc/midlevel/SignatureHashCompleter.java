package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfErrors;

import java.io.IOException;

/**
 * Once the whole file is written, puts the signature over its byte ranges into the signature's Contents.
 */
class SignatureHashCompleter implements EventTask<PdfDocumentWriter> {
    private final SignatureDictionaryWriter signature;

    /**
     * The hash can only be completed once END_EOF fires, because the byte ranges cover the whole
     * written file.
     */
    SignatureHashCompleter(SignatureDictionaryWriter signature) {
        this.signature = signature;
    }

    @Override
    public boolean task(TaskContext context, TaskEventArgs<PdfDocumentWriter> args) {
        if (args.eventType != DocumentEventType.END_EOF) {
            // Any other event is left alone and false is returned.
            return false;
        }
        try {
            signature.completeWritingHash(args.memo);
        } catch (IOException e) {
            // The failure is handed on and true is still returned, since the attempt was made.
            PdfErrors.exception(e);
        }
        return true;
    }
}
