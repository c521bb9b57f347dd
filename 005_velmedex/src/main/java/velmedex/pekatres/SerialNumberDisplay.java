package velmedex.pekatres;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/*****************************************************
 *        AFFICHE LE NUMERO DE SERIE DU PORTIER      *
 *****************************************************/
 public final class SerialNumberDisplay extends JComponent
{
    // Logger
    private static final Logger logger=AppLog.configure(Logger.getLogger(new Throwable().getStackTrace()[0].getClassName()));
    // Tableau des images des chiffres
    private static final Image[] digitImages=new Image[10];
    // Numero de serie
    private int value=0;

    /** Affecte une valeur au numero de serie **/
    public final void setValue(int value)
    {
        // No range check is made here. Only the six lowest decimal digits are drawn, so 1234567
        // shows as 234567.
        this.value=value;
        repaint();
    }


    /** Constructeur **/
    public SerialNumberDisplay()
    {
        // Définit la taille du composant
        Dimension dim=new Dimension(75,24);
        // The fixed 75x24 size fits six 12-pixel digits starting at x=2 (2 + 6*12 = 74) plus the
        // bevel lines drawn at the right and bottom edges.
        setSize(dim);
        setPreferredSize(dim);
        setMinimumSize(dim);
        setMaximumSize(dim);

        // Charge les images
        try
        {
          // The images are static and shared by every instance. Only empty slots are loaded, so
          // later instances reuse the images already loaded.
          for(int i=0;i<10;i++)
              if (digitImages[i]==null)
                  digitImages[i]=ImageLoader.loadImage("images/nb"+i+".gif",this);
        }
        // Erreur de chargement ?
        catch(Exception e)
        {
          logger.log(Level.ERROR,"Erreur lors de l'affichage du numéro de série:"+e.getMessage());
        }
     }

     /** Dessin de la composant **/
     @Override
     protected final void paintComponent(Graphics g)
     {
        // Recupere les dimensions du composant
        Dimension dim=getSize();
        // Dessine le composant
        g.fillRect(0,0,dim.width,dim.height);
        g.setColor(new Color(200,200,200));
        g.drawLine(dim.width-2,0,dim.width-2,dim.height-2);
        g.drawLine(dim.width-3,1,dim.width-3,dim.height-3);
        g.drawLine(0,dim.height-2,dim.width-2,dim.height-2);
        g.drawLine(1,dim.height-3,dim.width-3,dim.height-3);
        // Dessine les 6 chiffres
        for(int i=0;i<6;i++)
        {
            try
            {
                // Digit i is counted from the right and drawn from the left. For value 123456 and
                // i=2: 123456/100 = 1234, and 1234 % 10 = 4, drawn at x = 2 + 3*12 = 38. A
                // negative value gives a negative index; that throws, is caught, and the digit is
                // skipped.
                g.drawImage(digitImages[(int)(value/Math.pow(10,i))%10],2+(5-i)*12,2,null);
            }
            // Inutile de faire planter le logiciel pour si peu
            catch(Exception e) {}
        }
     }
}
