package app.audio;

/**
 * Provide basic complex FFT functionality
 *
 * Initialization is done followed by a call to transform() providing the real &
 * imaginary parts of the vector
 */
public class Fft {
    int size, levels;
    double[] sinTable, cosTable;


    public Fft(int size) {
        this.size = size;
        // levels is log2(size), e.g. size 1024 gives 10; a size that is not a power of two fails
        // the check below.
        levels = (int) (Math.log(size) / Math.log(2));
        if (size != (1 << levels))
            throw new RuntimeException("Vector length required to be power of 2");
        // Twiddle factors for k < size/2 use a negative angle, giving a forward transform.
        cosTable = new double[size / 2];
        sinTable = new double[size / 2];
        for (int i = 0; i < size / 2; i++) {
            cosTable[i] = Math.cos(-2 * Math.PI * i / size);
            sinTable[i] = Math.sin(-2 * Math.PI * i / size);
        }
    }

    /**
     * Perform transform on the data provided
     * Parameters:
     * real - array containing the real parts
     * imag - array containing the imaginary parts
     */
    public void transform(double[] real, double[] imag) {
        // Bit-reverse
        int j = 0;
        int n2 = size / 2;
        // Reorders both arrays in place into bit-reversed index order, so each must hold at least
        // size entries. j tracks i with its bits reversed, and swapping only when i < j swaps each
        // pair once.
        for (int i = 1; i < size - 1; i++) {
            int n1 = n2;
            while (j >= n1) {
                j = j - n1;
                n1 = n1 / 2;
            }
            j = j + n1;

            if (i < j) {
                double t1 = real[i];
                real[i] = real[j];
                real[j] = t1;
                t1 = imag[i];
                imag[i] = imag[j];
                imag[j] = t1;
            }
        }

        // FFT
        int n1 = 0;
        n2 = 1;

        for (int i = 0; i < levels; i++) {
            n1 = n2;
            n2 = n2 + n2;
            int a = 0;

            for (j = 0; j < n1; j++) {
                double c = cosTable[a];
                double s = sinTable[a];
                // Each stage steps through the tables by 2^(levels-i-1); with size 8, the first
                // stage only uses index 0.
                a += 1 << (levels - i - 1);

                for (int k = j; k < size; k = k + n2) {
                    double t1 = c * real[k + n1] - s * imag[k + n1];
                    double t2 = s * real[k + n1] + c * imag[k + n1];
                    real[k + n1] = real[k] - t1;
                    imag[k + n1] = imag[k] - t2;
                    real[k] = real[k] + t1;
                    imag[k] = imag[k] + t2;
                }
            }
        }
    }

}
