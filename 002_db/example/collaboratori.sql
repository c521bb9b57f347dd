CREATE TABLE IF NOT EXISTS Collaboratori (id INT PRIMARY KEY, nome VARCHAR(50), ruolo VARCHAR(50));
MERGE INTO Collaboratori KEY (id) VALUES (1, 'Anna Rossi', 'analista'), (2, 'Marco Bianchi', 'sviluppatore');
